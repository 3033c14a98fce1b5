/*
 * Runs one report-export step of a group task. It loads the task's report settings and finds the
 * matching report template. From the template it builds a transaction-log query: saved filters, a
 * trade-time range, log types, columns and localised captions. It then pages through the matching
 * rows in batches of 5000 and streams them into an xlsx workbook through SXSSFHelp, optionally
 * uploading the file to a remote destination. Only scheduled runs publish progress over JMS and
 * write start and end detail records. The context map must supply "subTaskInfo" and "taskExecId",
 * plus "execBean" when "isScheduled" is ON.
 */
package com.mt.mtstar.task.group.report.transaction;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TimeRangeEnum;
import com.mt.mtstar.common.constant.TransactionLogTypeEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.FilterFieldInfoDto;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.PageCtrlDto;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.DataFields;
import com.mt.mtstar.domain.entity.ReportFilter;
import com.mt.mtstar.domain.entity.ReportScript;
import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.domain.entity.TaskReport;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.TransactionLogFilter;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.view.converter.TransactionLogBeanConverter;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.report.ReportFilterService;
import com.mt.mtstar.service.report.ReportScriptService;
import com.mt.mtstar.service.report.TransactionLogService;
import com.mt.mtstar.service.system.DataFieldsService;
import com.mt.mtstar.service.system.SystemConfigService;
import com.mt.mtstar.service.task.TaskReportService;
import com.mt.mtstar.task.group.SubTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.util.StringUtils;

/**
 * 交易数据导出
 * 
 */
public class ReportExportSubTask implements SubTask {
	
	private static final Logger logger = LoggerFactory.getLogger(ReportExportSubTask.class);

	/**
	 * Temporary folder under the process working directory. It is deleted at the start of every
	 * run, and remote exports are written here before upload.
	 */
	private static final String REPORT_DIR_PATH = System.getProperty("user.dir") + File.separator + "report" + File.separator;

	private static final int COUNT_PERCENT = 1;

	/**
	 * Share of progress given to writing rows: 94, so writing ends at 95 and the last 5 points
	 * cover saving and upload.
	 */
	private static final int WRITE_EXCEL_PERCENT = 100 - COUNT_PERCENT - 5;

	private static final int BATCH_SIZE = 5000;

	/**
	 * Rows per sheet before a new sheet is started; chosen by the destination extension, 50000
	 * unless it is "xlsx".
	 */
	private static final int MAX_PER_SHEET_XLS = 50000;

	private static final int MAX_PER_SHEET_XLSX = 500000;

	/**
	 * Sheets are named this plus a zero-based index: data0, data1, and so on.
	 */
	private static final String SHEET_NAME = "data";

	@Resource
	private GroupTaskLogDetailService groupTaskLogDetailService;

	@Resource
	private TaskReportService taskReportService;

	@Resource
	private ReportScriptService reportScriptService;

	@Resource
	private ReportFilterService reportFilterService;

	@Resource
	private TransactionLogService transactionLogService;

	@Resource
	private SystemConfigService systemConfigService;

	@Resource
	private DataFieldsService dataFieldsService;

	@Resource
	private MessageSource messageSource;
	@Resource
	private JmsSender jmsSender;

	@SuppressWarnings("unchecked")
	@Override
	public SubTaskResultDto execute(Map<String, Object> context) {
		SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
		// Unscheduled runs get no execBean, so sendProgress does nothing and no detail records are
		// written.
		boolean isScheduled = OnOffEnum.ON.value().equals(context.get("isScheduled"));
		TaskExecBean taskExecBean = null;
		if (isScheduled) {
			taskExecBean = (TaskExecBean) context.get("execBean");
		}
		String taskExecId = (String) context.get("taskExecId");

		SubTaskResultDto result = new SubTaskResultDto();
		try {
			// 保存明细开始信息
			if (isScheduled) {
				groupTaskLogDetailService.create(
						GroupTaskLogDetailBuilder.createStartDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.REPORT_EXPORT, new Date()));
			}
			TaskReport taskReport = taskReportService.find(subTask.getId());

			TransactionLogFilter filter = new TransactionLogFilter();
			List<String> targetFields = new ArrayList<>();
			List<String> titleList = new ArrayList<>();
			Locale locale = getCurrentLocale();

			//读取模版
			CommonFilter f = new CommonFilter().addExact("scriptName", taskReport.getScriptName())
					.addExact("scriptType", taskReport.getScriptType());
			List<ReportScript> scripts = reportScriptService.list(f, null);
			// Without a template the query has no filters, columns or captions. When several
			// templates share the name and type, only the first is used.
			if (!scripts.isEmpty()) {
				ReportScript script = scripts.get(0);
				
				//解析筛选条件
				CommonFilter reportFilterFilter = new CommonFilter().addExact("reportScript.id", script.getId());
				List<ReportFilter> reportFilters = reportFilterService.list(reportFilterFilter, null);
				parseReportFilter(reportFilters, filter);
				parseTicketTradeTime(script, filter);

				// 读取模版字段
				List<Object> logTypes = new ArrayList<>();
				List<Object> dataFieldsIds = new ArrayList<>();
				// Each template field yields a data-field id "scriptType.fieldName". The
				// group-root names also select which log types the query returns; if none appear,
				// no log-type condition is added.
				String[] fields = StringUtils.commaDelimitedListToStringArray(script.getFieldNames());
				for (String targetField : fields) {
					dataFieldsIds.add(script.getScriptType() + "." + targetField);
					if ("GroupRootDetails".equals(targetField)) {
						logTypes.add(TransactionLogTypeEnum.DETAILS.value());
					} else if ("GroupRootDetailsVAT".equals(targetField)) {
						logTypes.add(TransactionLogTypeEnum.DETAILS_VAT.value());
					} else if ("GroupRootSubtotal".equals(targetField)) {
						logTypes.add(TransactionLogTypeEnum.SUBTOTAL.value());
					} else if ("GroupRootSubtotalVAT".equals(targetField)) {
						logTypes.add(TransactionLogTypeEnum.SUBTOTAL_VAT.value());
					} else if ("GroupRootPayemnt".equals(targetField)) {
						logTypes.add(TransactionLogTypeEnum.SUBTOTAL_PAYMENT.value());
					}
				}
				if (!logTypes.isEmpty()) {
					filter.addWithin("logType", logTypes);
				}
				// 读取模版字段的表头(数据库字段转javabean)
				List<DataFields> dataFields = dataFieldsService
						.list(new CommonFilter().addWithin("id", dataFieldsIds).addExact("isListVisible", OnOffEnum.ON.value()), null);
				for (DataFields df : dataFields) {
					// Turns column names into bean properties: "Flow_No" becomes "flow_No", then
					// "flowNo". Captions are message keys resolved in the configured locale, and
					// both lists grow together so they stay index-aligned.
					targetFields.add(StringUtils.uncapitalize(df.getFieldName()).replace("_", ""));
					titleList.add(messageSource.getMessage(df.getCaptionName(), null, locale));
				}
			}
			// Page-by-page queries need one fixed order so that no row is skipped or repeated
			// between pages.
			List<OrderByDto> orders = new ArrayList<>();
			orders.add(new OrderByDto("ticketTradeTime", true));
			orders.add(new OrderByDto("flowNo"));
			orders.add(new OrderByDto("detailsFlowNo"));
			orders.add(new OrderByDto("logType"));
			orders.add(new OrderByDto("detailsVatId"));
			orders.add(new OrderByDto("subNo"));
			orders.add(new OrderByDto("subtotalVatId"));
			orders.add(new OrderByDto("paymentSeqNo"));

			// 输出活动记录数
			long recordAmount = transactionLogService.count(filter);

			int page = 1;
			PageCtrlDto pageCtrl = new PageCtrlDto(page, BATCH_SIZE);
			// Paging is only initialised when the count is positive.
			if (recordAmount > 0) {
				pageCtrl.initPage(recordAmount);
			}
			sendProgress(taskExecBean, COUNT_PERCENT);

			// Removes the whole temporary report folder, including files from earlier runs, before
			// this run's paths are built.
			File reportDir = new File(REPORT_DIR_PATH);
			if (reportDir.exists()) {
				FileUtils.deleteQuietly(reportDir);
			}
			// 分割Excel
			String excelPath = taskReport.getDestDatafilePath();
			String filePath = FilenameUtils.getFullPath(excelPath);
			String fileBaseName = FilenameUtils.getBaseName(excelPath);
			String extension = FilenameUtils.getExtension(excelPath);
			// The local name is the base name plus a millisecond timestamp, always with "xlsx"
			// whatever the configured extension. A remote export is written to a UUID-named file
			// in the temporary folder but uploaded under this timestamped name.
			String saveFileName = fileBaseName + DateUtils.date2String(new Date(), "(yyyyMMddHHmmssSSS)") + "." + "xlsx";
			String saveFilePath = filePath + saveFileName;
			boolean isRemote = "REMOTE".equals(taskReport.getDestDatafileUrlType());
			if (isRemote) {
				saveFilePath = REPORT_DIR_PATH + UUID.randomUUID().toString() + "." + "xlsx";
			}

			int maxPerSheet = MAX_PER_SHEET_XLS;
			if (extension.equals("xlsx")) {
				maxPerSheet = MAX_PER_SHEET_XLSX;
			}

			// Any existing file at the target is removed before a fresh one is created.
			File excel = new File(saveFilePath);
			if (excel.exists()) {
				FileUtils.forceDelete(excel);
			}
			com.mt.mtstar.common.util.FileUtils.createFile(excel);
			int sheetIndex = 0;
			int rowIndex = 0;
			// Keeps 1000 rows of each sheet in memory; row 0 of every sheet holds the captions.
			SXSSFHelp sxssfHelp = new SXSSFHelp(saveFilePath, 1000, SHEET_NAME + sheetIndex);
			sxssfHelp.addTitle(titleList);
			TransactionLogBeanConverter converter = new TransactionLogBeanConverter();
			int pageAmount = pageCtrl.getPageAmount();

			while (page <= pageAmount) {
				List<Map<String, Object>> collection = transactionLogService.listProjection(targetFields, filter, orders, pageCtrl);
				// 写数据
				rowIndex = BATCH_SIZE * (page - 1) - sheetIndex * maxPerSheet + 1;
				for (Map<String, Object> map : collection) {
					Object[] data = converter.fromMap(map, targetFields, messageSource, locale);
					sxssfHelp.addRow(data, rowIndex);
					rowIndex++;
				}
				// Integer arithmetic: with 3 pages, page 1 reports 1 + 94*1/3 = 32 and the last
				// page reports 95.
				sendProgress(taskExecBean, COUNT_PERCENT + WRITE_EXCEL_PERCENT * page / pageAmount);

				// create a new SX Sheet
				page++;
				// Advances the page control before the next listProjection call, re-initialising
				// it with the same total.
				pageCtrl.setCurrentPage(page);
				pageCtrl.initPage(recordAmount);
				if (rowIndex > maxPerSheet) {
					sheetIndex++;
					sxssfHelp.addSheet(SHEET_NAME + sheetIndex);
					sxssfHelp.addTitle(titleList);
				}
				// Pushes the current sheet's buffered rows to temporary storage after each batch.
				sxssfHelp.flushRows();
			}
			// 保存文件
			sxssfHelp.export();
			sendProgress(taskExecBean, 100 - 5);

			// 输出FTP
			if (isRemote) {
				// Connection details come from the task report. A null tool or a failed connect
				// counts as an upload failure.
				VfsTool vfsTool = VfsTool.create(taskReport.getDestDatafilePath(), taskReport.getRemoteLoginName(), taskReport.getRemoteLoginPwd(),
						taskReport.getRemoteTransMode());
				boolean isUploaded = false;
				try {
					if (vfsTool != null && vfsTool.tryConnect()) {
						// The target is the folder parsed from the destination path plus the
						// timestamped file name.
						isUploaded = vfsTool.upload(saveFilePath, vfsTool.getVfsBean().getFolderPath() + "/" + saveFileName);
					} else {
						logger.error("Failed to connect to {}", taskReport.getDestDatafilePath());
					}
					if (!isUploaded) {
						// An upload failure marks FAILED with EXPORT_FTP_WRITE_ERROR. The return
						// still passes through both finally blocks, so the connection is closed
						// and the outer finally writes the end detail.
						result.setResult(TaskResultEnum.FAILED.value());
						result.setResultDetail(TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value());
						return result;
					}
				} finally {
					if (vfsTool != null) {
						// Runs on every path once the tool exists, including when upload throws.
						vfsTool.disconnect();
					}
				}
			}
			sendProgress(taskExecBean, 100);
			result.setResult(TaskResultEnum.SUCCESSFUL.value());
		} catch (Exception e) {
			logger.error("Exception while writing report.", e);
			// resultDetail stays unset on this path.
			result.setResult(TaskResultEnum.FAILED.value());
		} finally {
			try {
				// 保存明细结束信息
				if (isScheduled) {
					groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createEndDetail(taskExecId,
							GroupTaskLogSubTaskTypeEnum.REPORT_EXPORT, new Date(), result.getResult(), result.getResultDetail()));
				}
			} catch (Exception e1) {
				logger.error("Exception while logging report detail.", e1);
				result.setResult(TaskResultEnum.FAILED.value());
			}
		}// end finally
		return result;
	}

	// 解析筛选条件
	private void parseReportFilter(List<ReportFilter> reportFilters, TransactionLogFilter filter) {
		for (ReportFilter reportFilter : reportFilters) {
			if ("PriceChanged".equals(reportFilter.getFieldName())) {
				if (OnOffEnum.ON.value().toString().equals(reportFilter.getDataValue())) {
					// 仅读取通用化后价格变化的商品
					filter.setPriceChanged(true);
				} else {
					filter.setPriceChanged(false);
				}
			} else {
				FilterFieldInfoDto fieldInfo = new FilterFieldInfoDto();
				fieldInfo.setFieldName(StringUtils.uncapitalize(reportFilter.getFieldName()));
				fieldInfo.setValueType(reportFilter.getFieldType());
				fieldInfo.setValueMatchMode(reportFilter.getSearchMethod());
				if(1 == reportFilter.getFilterType()){
					fieldInfo.setValue(FilterFieldInfoDto.parseValue(reportFilter.getDataValue(), fieldInfo.getValueType(), false, logger));
				}else if(2 == reportFilter.getFilterType()){
					fieldInfo.setFrom(FilterFieldInfoDto.parseValue(reportFilter.getDataValueFrom(), fieldInfo.getValueType(), false, logger));
					fieldInfo.setTo(FilterFieldInfoDto.parseValue(reportFilter.getDataValueTo(), fieldInfo.getValueType(), false, logger));
				}
				// Underscores become ".id", so a field such as "Shop_" maps to the nested property
				// "shop.id".
				fieldInfo.setFieldName(fieldInfo.getFieldName().replaceAll("_", ".id"));
				filter.getFilterFieldList().add(fieldInfo);
			}
		}
	}

	/**
	 * Reads the locale from system config "_LOCALE", defaulting to en_US when the entry is
	 * missing; it is used for captions and cell values.
	 */
	private Locale getCurrentLocale() {
		String localeName = "en_US";
		SystemConfig config = systemConfigService.find("_LOCALE");
		if (config != null) {
			localeName = config.getConfigValue();
		}
		return StringUtils.parseLocaleString(localeName);
	}

	// 解析报表管理中的时间范围条件
	private void parseTicketTradeTime(ReportScript script, CommonFilter filter) {
		Date from = null;
		Date to = null;

		if (script.getFilterType().intValue() == OnOffEnum.ON.value().intValue()) {// 启用自動判斷
			// 時間自動判斷 电子小票时间的字段名为"ticketTradeTime"
			Integer timeRange = script.getScriptTimeType();
			if (timeRange == null) {
				return;
			}
			GregorianCalendar now = new GregorianCalendar();
			if (TimeRangeEnum.TODAY.value() == timeRange) {
				// 本日
				Calendar tempCal = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
				from = tempCal.getTime();
				tempCal.add(Calendar.DAY_OF_MONTH, 1);
				tempCal.add(Calendar.MILLISECOND, -1);
				to = tempCal.getTime();
			} else if (TimeRangeEnum.YESTODAY.value() == timeRange) {
				// 昨日
				Calendar tempCal = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
				tempCal.add(Calendar.DAY_OF_MONTH, -1);
				from = tempCal.getTime();
				tempCal.add(Calendar.DAY_OF_MONTH, 1);
				tempCal.add(Calendar.MILLISECOND, -1);
				to = tempCal.getTime();
			} else if (TimeRangeEnum.THIS_WEEK.value() == timeRange || TimeRangeEnum.LAST_WEEK.value() == timeRange) {
				boolean isWeekBeginOnMonday = false;
				SystemConfig config = systemConfigService.find("_IS_WEEK_BEGIN_ON_MONDAY");
				// Weeks start on Monday only when "_IS_WEEK_BEGIN_ON_MONDAY" exists and its value
				// ends with ON's string form; otherwise they start on Sunday.
				if (config != null && config.getConfigValue().endsWith(OnOffEnum.ON.value().toString())) {
					isWeekBeginOnMonday = true;
				}
				// 本周、上周
				Calendar tempCal = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
				int dayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);
				// Days back to the week start: Wednesday gives 4 - 1 = 3 (or 2 when weeks start
				// Monday), and Sunday with a Monday start gives -1, wrapped to 6.
				int delta = dayOfWeek - Calendar.SUNDAY;
				if (isWeekBeginOnMonday) {
					delta -= 1;
				}
				if (delta < 0) {
					delta += 7;
				}
				tempCal.add(Calendar.DAY_OF_MONTH, 0 - delta);
				if (TimeRangeEnum.THIS_WEEK.value() == timeRange) {
					from = tempCal.getTime();
					tempCal.add(Calendar.DAY_OF_MONTH, 7);
					tempCal.add(Calendar.MILLISECOND, -1);
					to = tempCal.getTime();
				} else {
					// Last week steps back 7 days from this week's start, then spans 7 days.
					tempCal.add(Calendar.DAY_OF_MONTH, -7);
					from = tempCal.getTime();
					tempCal.add(Calendar.DAY_OF_MONTH, 7);
					tempCal.add(Calendar.MILLISECOND, -1);
					to = tempCal.getTime();
				}
			} else if (TimeRangeEnum.THIS_MONTH.value() == timeRange) {
				// 当前月份
				Calendar tempCal = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
				from = tempCal.getTime();
				tempCal.add(Calendar.MONTH, 1);
				tempCal.add(Calendar.MILLISECOND, -1);
				to = tempCal.getTime();
			} else if (TimeRangeEnum.LAST_MONTH.value() == timeRange) {
				// 上月份
				Calendar tempCal = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
				// Calendar.add rolls across year boundaries, so January yields the previous
				// December.
				tempCal.add(Calendar.MONTH, -1);
				from = tempCal.getTime();
				tempCal.add(Calendar.MONTH, 1);
				tempCal.add(Calendar.MILLISECOND, -1);
				to = tempCal.getTime();
			} else if (TimeRangeEnum.THIS_YEAR.value() == timeRange) {
				// 本年度
				Calendar tempCal = new GregorianCalendar(now.get(Calendar.YEAR), 0, 1);
				from = tempCal.getTime();
				tempCal.add(Calendar.YEAR, 1);
				tempCal.add(Calendar.MILLISECOND, -1);
				to = tempCal.getTime();
			} else if (TimeRangeEnum.LAST_YEAR.value() == timeRange) {
				// 上年度
				Calendar tempCal = new GregorianCalendar(now.get(Calendar.YEAR), 0, 1);
				tempCal.add(Calendar.YEAR, -1);
				from = tempCal.getTime();
				tempCal.add(Calendar.YEAR, 1);
				tempCal.add(Calendar.MILLISECOND, -1);
				to = tempCal.getTime();
			}
		} else {// 使用模版中指定的时间范围
			from = script.getStartTime();
			to = script.getEndTime();
		}
		filter.addRange("ticketTradeTime", 5, from, to);
	}

	/**
	 * Progress is published only when an exec bean exists; each call updates the bean and sends it
	 * over JMS.
	 */
	private void sendProgress(TaskExecBean taskExecBean, int progress) {
		if (taskExecBean != null) {
			taskExecBean.setProgress(progress);
			jmsSender.sendTaskExecUpdated(taskExecBean);
		}
	}

}
