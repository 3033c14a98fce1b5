/*
 * Generates a scale report spreadsheet in a local export folder, then delivers it either to a
 * remote location through a VFS connection or by copying it on the local server. Export settings
 * are loaded by the sub-task id, and the destination path decides the file name and extension.
 * When the context marks the run as scheduled, start and end log details bracket the work, and the
 * end detail carries the final result. Failures are logged and turned into a FAILED result rather
 * than thrown.
 */
package com.mt.mtstar.task.group.report.scale;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskScaleReportExport;
import com.mt.mtstar.scaleonlinereport.ScaleContentExport;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.org.StoreService;
import com.mt.mtstar.service.task.TaskScaleReportExportService;
import com.mt.mtstar.task.group.SubTask;

import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public class ScaleReportExportSubTask implements SubTask {
	private static final Logger logger = LoggerFactory.getLogger(ScaleReportExportSubTask.class);

	/**
	 * The path always ends with a separator, for example <user.dir>/export/scaleReport/, so a file
	 * name can be appended directly.
	 */
	public static final String EXPORT_DIR_PATH = new StringBuilder(String.valueOf(System.getProperty("user.dir"))).append(File.separator).append("export")
			.append(File.separator).append("scaleReport").append(File.separator).toString();
	public static final String TEMP_NAME = "Temp";
	public static final String SCALEREPORT_NAME = "Scale";
	public static final String FILE_EXTENSION = "xls";
	public static final String FILE_EXTENSION_XLSX = "xlsx";
	
	@Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;
    @Resource
    private ScaleService scaleService;
    @Resource
    private StoreService storeService;
    @Resource
    private MessageSource messageSource;
    @Resource
    private TaskScaleReportExportService taskScaleReportExportService;
    @Resource
    private ScaleContentExport scaleContentExport;
    
	@Override
	public SubTaskResultDto execute(Map<String, Object> context) {
		SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
		// A missing or non-ON context value makes the run unscheduled, so no start or end log
		// details are written.
		boolean isScheduled = OnOffEnum.ON.value().equals(context.get("isScheduled"));
        String taskExecId = (String) context.get("taskExecId");
        SubTaskResultDto result = new SubTaskResultDto();
        try {
        	if (isScheduled) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createStartDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.SCALE_REPORT_EXPORT, new Date()));
            }
        	
            // The sub-task id looks up the export settings: destination path, destination type and
            // remote login details.
            TaskScaleReportExport taskScaleReportExport = taskScaleReportExportService.find(subTask.getId());
            String filePath = taskScaleReportExport.getDestDatafilePath();
            String tempFilePath = ScaleReportExportSubTask.EXPORT_DIR_PATH;
            String tempFileName = "";
            String fileExtention = "";
            // For a destination such as /out/daily.xlsx, the base name daily and extension xlsx
            // give the temp path EXPORT_DIR_PATH + daily.xlsx. The path that getExcelContent
            // returns replaces the temp path and is the one delivered. The suffix match is
            // case-sensitive, so a name ending in .XLS takes the directory branch.
            if (filePath.endsWith(".xls")){
            	tempFileName = FilenameUtils.getBaseName(filePath);
            	fileExtention = ScaleReportExportSubTask.FILE_EXTENSION;
            	tempFilePath = scaleContentExport.getExcelContent(tempFilePath + tempFileName + "." + fileExtention);
            }else if(filePath.endsWith(".xlsx")){
            	tempFileName = FilenameUtils.getBaseName(filePath);
            	fileExtention = ScaleReportExportSubTask.FILE_EXTENSION_XLSX;
            	tempFilePath = scaleContentExport.getExcelContent(tempFilePath + tempFileName + "." + fileExtention);
            }else{
            	// destination is a directory: export under the default report name
            	tempFileName = ScaleReportExportSubTask.SCALEREPORT_NAME;
            	fileExtention = ScaleReportExportSubTask.FILE_EXTENSION;
            	tempFilePath = scaleContentExport.getExcelContent(tempFilePath + File.separator + tempFileName + "." + fileExtention);
            	// The destination becomes a full file path, so a destination of /out receives
            	// /out/Scale.xls.
            	filePath += (File.separator + tempFileName + "." + fileExtention);
            }
            File tempfile = new File(tempFilePath);
            if ("REMOTE".equals(taskScaleReportExport.getDestDatafileUrlType())) {
        		// Backslashes become forward slashes before VfsTool.create receives the path.
        		filePath = filePath.replace("\\", "/");
        		VfsTool vfsTool = VfsTool.create(filePath, taskScaleReportExport.getRemoteLoginName(), taskScaleReportExport.getRemoteLoginPwd(), 
        				taskScaleReportExport.getRemoteTransMode());
        		try {
        			// A null tool or a failed connection returns FAILED early. The inner finally
        			// still disconnects, and the outer finally still writes the end detail.
        			if (vfsTool == null || !vfsTool.tryConnect()) {
        				logger.error("Failed to connect to {}", filePath);
                		result.setResult(TaskResultEnum.FAILED.value());
                		return result;
        			}
            		// The remote file keeps the local name, placed in the folder that the VFS bean
            		// parsed from the destination path.
            		String remotePath = vfsTool.getVfsBean().getFolderPath() + "/" + tempFileName + "." + fileExtention;
            		boolean uploadResult = vfsTool.upload(tempFilePath, remotePath);
            		if (uploadResult) {
            			result.setResult(TaskResultEnum.SUCCESSFUL.value());
            		} else {
            			logger.error("Failed to upload to {}", remotePath);
            			result.setResult(TaskResultEnum.FAILED.value());
            		}
        		} finally {
        			if (vfsTool != null) {
        				vfsTool.disconnect();
        			}
        		}
        	} else if ("LOCAL_SERVER".equals(taskScaleReportExport.getDestDatafileUrlType())) {
        		try {
        			// If getExcelContent returned a directory, its whole tree is copied to the
        			// destination; otherwise the single file is copied.
        			if (tempfile.isDirectory()) {
        				FileUtils.copyDirectory(tempfile, new File(filePath));
        			} else {
        				FileUtils.copyFile(tempfile, new File(filePath));
        			}
        			result.setResult(TaskResultEnum.SUCCESSFUL.value());
        		} catch (Exception e) {
        			logger.error("Exception while copy export file.", e);
            		result.setResult(TaskResultEnum.FAILED.value());
        		}
        	}
        } catch (Exception e) {
        	logger.error("Exception while export scale online report.", e);
        	result.setResult(TaskResultEnum.FAILED.value());
        } finally {
        	try {
        		// The end detail records whatever result was set above, including an early FAILED
        		// return.
        		if (isScheduled) {
        			groupTaskLogDetailService.create(
        				GroupTaskLogDetailBuilder.createEndDetail(
        					taskExecId, 
        					GroupTaskLogSubTaskTypeEnum.SCALE_REPORT_EXPORT,
        					new Date(), 
        					result.getResult(), 
        					result.getResultDetail()
        				)
        			);
        		}
        	} catch (Exception e) {
            	logger.error("Exception while logging report detail.", e);
                // A failure while writing the end log detail overrides an otherwise successful
                // export with FAILED.
                result.setResult(TaskResultEnum.FAILED.value());
            }
        }
        return result;
	}

}
