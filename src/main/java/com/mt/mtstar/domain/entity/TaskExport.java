/*
 * JPA entity for an export subtask's settings: a many-to-one Task link, exportTypes and folderNos
 * strings, and the destination path and remote login columns inherited from DestinationEntity.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 导出子任务的设定：导出的数据类型及folder(逗号分隔)，目标文件(本地路径或ftp://…)
 */
@Entity
public class TaskExport extends DestinationEntity {

    @ManyToOne
    private Task task;

    /**
     * exportTypes and folderNos are single Strings; this class does not split them or check their
     * entries.
     */
    private String exportTypes;

    private String folderNos;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public String getExportTypes() {
        return exportTypes;
    }

    public void setExportTypes(String exportTypes) {
        this.exportTypes = exportTypes;
    }

    public String getFolderNos() {
        return folderNos;
    }

    public void setFolderNos(String folderNos) {
        this.folderNos = folderNos;
    }
}
