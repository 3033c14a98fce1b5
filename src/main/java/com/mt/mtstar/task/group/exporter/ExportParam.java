/*
 * Holder passed through one export run: the TaskExport settings and the execution bean are fixed
 * at construction, and the result fields are filled in by later steps. getTaskId and
 * getExportDataType read straight through to the TaskExport. The subtask result, result detail and
 * output path stay null until their setters run.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskExport;
import com.mt.mtstar.domain.jms.TaskExecBean;

/**
 * 一次导出的设定与结果；destDatafilePath为生成的导出文件
 */
public class ExportParam {

    /**
     * final fixes the reference in the constructor only; the TaskExport it points to can still
     * change.
     */
    private final TaskExport taskExport;

    private final TaskExecBean taskExecBean;

    private SubTaskResultDto subTaskResult;

    private String exportResultDetail;

    private String destDatafilePath;

    public ExportParam(TaskExport taskExport, TaskExecBean taskExecBean) {
        this.taskExport = taskExport;
        this.taskExecBean = taskExecBean;
    }

    public String getTaskId() {
        // Requires a non-null taskExport with a non-null task; otherwise this throws
        // NullPointerException.
        return taskExport.getTask().getId();
    }

    public String getExportDataType() {
        return taskExport.getExportTypes();
    }

    public TaskExport getTaskExport() {
        return taskExport;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public SubTaskResultDto getSubTaskResult() {
        return subTaskResult;
    }

    public void setSubTaskResult(SubTaskResultDto subTaskResult) {
        this.subTaskResult = subTaskResult;
    }

    public String getExportResultDetail() {
        return exportResultDetail;
    }

    public void setExportResultDetail(String exportResultDetail) {
        this.exportResultDetail = exportResultDetail;
    }

    public String getDestDatafilePath() {
        return destDatafilePath;
    }

    public void setDestDatafilePath(String destDatafilePath) {
        this.destDatafilePath = destDatafilePath;
    }
}
