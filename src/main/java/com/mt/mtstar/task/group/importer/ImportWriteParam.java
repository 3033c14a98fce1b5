/*
 * Carries one import's inputs into ImportWriteManagerImpl.doWrite and brings its ImportInfoDto
 * results back.
 */
package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.jms.TaskExecBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 导入写入数据库的参数；importTypeFolderMap的键为DataTypeEnum.scaleKeyType()
 */
public class ImportWriteParam {

    private String taskId;

    /**
     * This stays null for a manual run, and ImportWriteManagerImpl.send uses that null to decide
     * what to send.
     */
    private TaskExecBean taskExecBean;

    /**
     * ImporterSubTask fills this in the order of the task's import types, and all entries share
     * the task's folder number.
     */
    private Map<String, ImportExportContentInfoDto> importTypeFolderMap;

    /**
     * The list is created once and never replaced. The write manager adds to the list returned by
     * the getter, and ImporterSubTask hands that same list to the sub-task result.
     */
    private final List<ImportInfoDto> importInfoList = new ArrayList<ImportInfoDto>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    public Map<String, ImportExportContentInfoDto> getImportTypeFolderMap() {
        return importTypeFolderMap;
    }

    public void setImportTypeFolderMap(Map<String, ImportExportContentInfoDto> importTypeFolderMap) {
        this.importTypeFolderMap = importTypeFolderMap;
    }

    public List<ImportInfoDto> getImportInfoList() {
        return importInfoList;
    }
}
