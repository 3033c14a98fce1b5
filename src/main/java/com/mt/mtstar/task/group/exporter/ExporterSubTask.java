/*
 * Runs one export sub-task and records its outcome in a SubTaskResultDto that travels inside an
 * ExportParam. The steps run in a fixed order: load the export settings, wipe the shared export
 * working directory, generate the config file, split the data, then parse it. The finished output
 * is then copied to a local path or uploaded to a remote location. Between stages the task checks
 * ExportCancelTaskSet and stops early if the task was cancelled. Manual runs (no TaskExecBean)
 * report status as export updates over JMS, while scheduled runs send a task-exec update and also
 * write start and end log detail rows.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.SyncStatusEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportCancelTaskSet;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.ExportLog;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskExport;
import com.mt.mtstar.domain.jms.ExportParseStatusBean;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskExportService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.SubTask;

import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The exporter sub-task to do the export work.<br/>
 * Using {@link ExportFileGenerator} to generate the configuration file used for the export process.<br/>
 * Using {@link ExportSplitManager} to split the exported data.<br/>
 * Using {@link ExportParseManager} to parse the exported data.<br/>
 * After that, the resulting data file is copied to the local destination or uploaded to the remote destination.
 */
public class ExporterSubTask implements SubTask {

	private static final Logger logger = LoggerFactory.getLogger(ExporterSubTask.class);

	public static final int SPLIT_PERCENT = 60;
	public static final int PARSE_PERCENT = 40;
	public final static int BATCH_SIZE = 500;
	public final static int MAX_PARSE_ERROR_COUNT = 500;

	/**
	 * Working directory under the process's current directory, shared by every export run;
	 * processExport deletes it wholesale before each run.
	 */
	public final static String EXPORT_DIR_PATH = System.getProperty("user.dir") + File.separator + "export" + File.separator;
	public final static String CONFIG_FILE_NAME = "MTExportConfig.xml";
	public final static String PARSED_DATA_FOLDER_NAME = "parsed";
	public final static String LOG_FOLDER_NAME = "log";
	public final static String PARSE_RESULT_FILE_NAME = "ParseResult.xml";

	@Resource
	private TaskExportService taskExportService;
	@Resource
	private TaskService taskService;
	@Resource
	private GroupTaskLogDetailService groupTaskLogDetailService;
	@Resource
	private JmsSender jmsSender;

	@Resource
	private ExportFileGenerator exportFileGenerator;
	@Resource
	private ExportSplitManager exportSplitManager;
	@Resource
	private ExportParseManager exportParseManager;

	@Override
	public SubTaskResultDto execute(Map<String, Object> context) {
		// The context supplies the sub-task info, the scheduled flag, the exec id and, for
		// scheduled runs, the TaskExecBean.
		SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
		Short isScheduled = (Short) context.get("isScheduled");
		TaskExecBean taskExecBean = null;
		// The exec bean is read only for scheduled runs; a null bean is what processExport uses to
		// treat the run as manual and send progress updates.
		if (OnOffEnum.ON.value().equals(isScheduled)) {
			taskExecBean = (TaskExecBean) context.get("execBean");
		}
		String taskExecId = (String) context.get("taskExecId");
		SubTaskResultDto result = new SubTaskResultDto();
		try {
			TaskExport taskExport = taskExportService.find(subTask.getId());

			ExportLog exportLog = new ExportLog();
			exportLog.setTask(taskExport.getTask());
			exportLog.setStoreNo(0);
			TaskExec taskExec = new TaskExec();
			taskExec.setId(taskExecId);
			exportLog.setTaskExec(taskExec);
			exportLog.setbDatetime(new Date());
			ExportParam exportParam = new ExportParam(taskExport, taskExecBean);
			exportParam.setSubTaskResult(result);
			// processExport fills the shared result in place and catches its own exceptions, so
			// the end time and result below are recorded even when the export fails.
			processExport(exportParam);
			exportLog.setContentType(exportParam.getExportDataType());
			exportLog.seteDatetime(new Date());
			exportLog.setResult(result.getResult());
			exportLog.setResultDetail(result.getResultDetail());
			// Scheduled runs get two detail rows: a start row stamped with the begin time, and an
			// end row carrying the result, the detail code and the per-type write summary as its
			// remark.
			if (OnOffEnum.ON.value().equals(isScheduled)) {
				groupTaskLogDetailService.create(createGroupTaskLogDetail(true, exportLog, ""));
				groupTaskLogDetailService.create(createGroupTaskLogDetail(false, exportLog, exportParam.getExportResultDetail()));
			}
		} catch (Exception e) {
			logger.error("Exception while executing exporter sub-task", e);
			// Reached only when something outside processExport throws, such as the settings
			// lookup or saving the log details.
			setTaskResultFailed(result, TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value(), isScheduled == OnOffEnum.OFF.value(), null);
		}
		return result;
	}

	private void processExport(ExportParam exportParam) {
		String taskId = exportParam.getTaskId();
		SubTaskResultDto result = exportParam.getSubTaskResult();
		// A missing TaskExecBean marks a manual run, the only case in which failures push an
		// export status update over JMS.
		boolean shouldSendProgress = (exportParam.getTaskExecBean() == null);
		try {
			ExportStatusBean statusBean = new ExportStatusBean();
			statusBean.setId(taskId);
			// Each cancel check also removes the task from the cancel set, so a later run of the
			// same task is not stopped by a stale flag.
			if (ExportCancelTaskSet.isCancelled(taskId)) {
				setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_CANCEL.value(), shouldSendProgress, statusBean);
				ExportCancelTaskSet.tryRemove(taskId);
				return;
			}
			// Files from an earlier run are removed so they cannot be mixed into this run's
			// config, split or parsed output.
			File exportDirectory = new File(EXPORT_DIR_PATH);
			if (exportDirectory.exists()) {
				try {
					FileUtils.deleteQuietly(exportDirectory);
				} catch (Exception e) {
					setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR.value(), shouldSendProgress, statusBean);
					return;
				}
			}
			if (ExportCancelTaskSet.isCancelled(taskId)) {
				setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_CANCEL.value(), shouldSendProgress, statusBean);
				ExportCancelTaskSet.tryRemove(taskId);
				return;
			}
			boolean configResult = exportFileGenerator.generateConfigFile(exportParam);
			if (!configResult) {
				setTaskResultFailed(result, TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR.value(), shouldSendProgress, statusBean);
				return;
			}
			if (ExportCancelTaskSet.isCancelled(taskId)) {
				setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_CANCEL.value(), shouldSendProgress, statusBean);
				ExportCancelTaskSet.tryRemove(taskId);
				return;
			}
			// On a split failure the split manager's own status bean is passed on, so the reported
			// detail comes from the split step.
			ExportStatusBean exportStatusBean = exportSplitManager.doSplit(exportParam);
			if (TaskResultEnum.FAILED.value().equals(exportStatusBean.getResult())) {
				setTaskResultFailed(result, exportStatusBean.getResultDetail(), shouldSendProgress, exportStatusBean);
				return;
			}
			if (ExportCancelTaskSet.isCancelled(taskId)) {
				setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_CANCEL.value(), shouldSendProgress, statusBean);
				ExportCancelTaskSet.tryRemove(taskId);
				return;
			}
			exportStatusBean = exportParseManager.doParse(exportParam);
			// Builds a summary such as "A(Success:3,Failed:1),B(Success:5,Failed:0)", one entry
			// per parsed import type.
			StringBuilder importResultBuilder = new StringBuilder();
			for (ExportParseStatusBean writeStatusBean : exportStatusBean.getParseResultList()) {
				importResultBuilder.append(writeStatusBean.getImportType())
						.append("(Success:").append(writeStatusBean.getWriteSuccessCount())
						.append(",Failed:").append(writeStatusBean.getWriteFailCount())
						.append("),");
			}
			// Drops the trailing comma; an empty parse result list leaves an empty summary string.
			if (importResultBuilder.length() > 0) {
				importResultBuilder.deleteCharAt(importResultBuilder.length() - 1);
			}
			// The summary is stored before the failure check, so a scheduled end log keeps the
			// write counts even when parsing failed.
			exportParam.setExportResultDetail(importResultBuilder.toString());

			if (TaskResultEnum.FAILED.value().equals(exportStatusBean.getResult())) {
				setTaskResultFailed(result, exportStatusBean.getResultDetail(), shouldSendProgress, exportStatusBean);
				return;
			}
			// Any destination type other than "REMOTE" takes the local copy branch.
			if ("REMOTE".equals(exportParam.getTaskExport().getDestDatafileUrlType())) {
				VfsTool vfsTool = VfsTool.create(exportParam.getTaskExport().getDestDatafilePath(),
						exportParam.getTaskExport().getRemoteLoginName(), exportParam.getTaskExport().getRemoteLoginPwd(),
						exportParam.getTaskExport().getRemoteTransMode());
				try {

					// If the connection cannot be made, the run fails as an FTP write error.
					if (vfsTool == null || !vfsTool.tryConnect()) {
						logger.error("Failed to connect to {}", exportParam.getTaskExport().getDestDatafilePath());
						setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value(), shouldSendProgress, exportStatusBean);
						return;
					} else {
						// Adds a timestamp to the configured remote name; "report.csv" becomes
						// "report(" + 17 digits + ").csv" in the configured folder.
						String fileName = FilenameUtils.getBaseName(vfsTool.getVfsBean().getFileName())
								+ DateUtils.date2String(new Date(), "(yyyyMMddHHmmssSSS)")
								+ "." + FilenameUtils.getExtension(vfsTool.getVfsBean().getFileName());
						// Uploads the locally produced output, found at the ExportParam
						// destination path, to the remote folder.
						boolean isUploaded = vfsTool.upload(exportParam.getDestDatafilePath(),
								vfsTool.getVfsBean().getFolderPath() + "/" + fileName);
						if (!isUploaded) {
							setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value(), shouldSendProgress, exportStatusBean);
							return;
						}
					}
				} finally {
					// The finally block disconnects on every exit, including the early returns
					// after a failed connection or upload.
					if (vfsTool != null) {
						vfsTool.disconnect();
					}
				}
			} else {
				// tempfile is the locally produced output; filePath starts as the configured
				// destination.
				File tempfile = new File(exportParam.getDestDatafilePath());
				String filePath = exportParam.getTaskExport().getDestDatafilePath();
				// Scheduled runs add the same timestamp suffix so repeated runs do not overwrite
				// each other, while manual runs write to the exact configured path.
				if (exportParam.getTaskExecBean() != null) {
					String path = FilenameUtils.getFullPath(filePath);
					String fileName = FilenameUtils.getBaseName(filePath);
					String fileExtension = FilenameUtils.getExtension(filePath);
					filePath = path + fileName + DateUtils.date2String(new Date(), "(yyyyMMddHHmmssSSS)") + "." + fileExtension;
				}
				try {
					// The output may be a directory or a single file, and each needs a different
					// copy call.
					if (tempfile.isDirectory()) {
						FileUtils.copyDirectory(tempfile, new File(filePath));
					} else {
						FileUtils.copyFile(tempfile, new File(filePath));
					}
				} catch (Exception e) {
					logger.error("Exception while copy export file.", e);
					setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR.value(), shouldSendProgress, exportStatusBean);
					return;
				}
			}
			// Reached only after every stage passed or, for remote destinations, after the upload
			// branch finished. Success is then reported in one of two ways: manual runs send the
			// last export status bean, and scheduled runs send the TaskExecBean.
			result.setResult(TaskResultEnum.SUCCESSFUL.value());
			if (shouldSendProgress) {
				jmsSender.sendExportUpdated(exportStatusBean);
			} else {
				jmsSender.sendTaskExecUpdated(exportParam.getTaskExecBean());
			}
		} catch (Exception e) {
			logger.error("Exception while executing exporter sub-task", e);
			// Unexpected errors mark the result failed with an unknown-error detail but send no
			// JMS update.
			setTaskResultFailed(result, TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value(), false, null);
		}
	}

	/**
	 * Marks the result failed with the given detail code. It mirrors the same result and detail
	 * onto the status bean and sends it only for manual runs that have a bean; callers pass null
	 * to suppress the update.
	 */
	private void setTaskResultFailed(SubTaskResultDto result, Integer resultDetail, boolean shouldSendProgress, ExportStatusBean statusBean) {
		result.setResult(TaskResultEnum.FAILED.value());
		result.setResultDetail(resultDetail);
		// Progress can only be reported when a status bean is available
		if (shouldSendProgress && statusBean != null) {
			statusBean.setResult(TaskResultEnum.FAILED.value());
			statusBean.setResultDetail(resultDetail);
			jmsSender.sendExportUpdated(statusBean);
		}
	}

	/**
	 * Builds a group task log detail row linked to the log whose id equals the task exec id. Start
	 * rows carry only the begin time; end rows carry the end time, the remark, the result and the
	 * detail code.
	 */
	private GroupTaskLogDetail createGroupTaskLogDetail(boolean isStart, ExportLog exportLog, String resultDetail) {
		GroupTaskLog groupTaskLog = new GroupTaskLog();
		groupTaskLog.setId(exportLog.getTaskExec().getId());
		GroupTaskLogDetail groupTaskLogDetail = new GroupTaskLogDetail();
		groupTaskLogDetail.setGroupTaskLog(groupTaskLog);
		groupTaskLogDetail.setIsOpLog(OnOffEnum.OFF.value());
		groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.EXPORT.value());
		groupTaskLogDetail.setContentType(exportLog.getContentType());
		// New rows are marked unsynchronized, with the enum's value narrowed to a short.
		groupTaskLogDetail.setSyncStatus(SyncStatusEnum.UNSYNCHRONIZED.value().shortValue());
		if (isStart) {
			groupTaskLogDetail.setLogDatetime(exportLog.getbDatetime());
			groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.ON.value());
		} else {
			groupTaskLogDetail.setLogDatetime(exportLog.geteDatetime());
			groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.OFF.value());
			groupTaskLogDetail.setRemark(resultDetail);
			groupTaskLogDetail.setResult(exportLog.getResult());
			groupTaskLogDetail.setResultDetail(exportLog.getResultDetail());
		}
		return groupTaskLogDetail;
	}
}
