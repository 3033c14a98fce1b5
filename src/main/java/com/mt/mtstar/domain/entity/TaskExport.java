package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 导出子任务的设定：导出的数据类型及folder(逗号分隔)，目标文件(本地路径或ftp://…)
 */
@Entity
public class TaskExport extends BaseEntity {

    @ManyToOne
    private Task task;

    private String exportTypes;

    private String folderNos;

    private String destDatafilePath;

    private String destDatafileUrlType;

    private String remoteLoginName;

    private String remoteLoginPwd;

    private Integer remoteTransMode;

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

    public String getDestDatafilePath() {
        return destDatafilePath;
    }

    public void setDestDatafilePath(String destDatafilePath) {
        this.destDatafilePath = destDatafilePath;
    }

    public String getDestDatafileUrlType() {
        return destDatafileUrlType;
    }

    public void setDestDatafileUrlType(String destDatafileUrlType) {
        this.destDatafileUrlType = destDatafileUrlType;
    }

    public String getRemoteLoginName() {
        return remoteLoginName;
    }

    public void setRemoteLoginName(String remoteLoginName) {
        this.remoteLoginName = remoteLoginName;
    }

    public String getRemoteLoginPwd() {
        return remoteLoginPwd;
    }

    public void setRemoteLoginPwd(String remoteLoginPwd) {
        this.remoteLoginPwd = remoteLoginPwd;
    }

    public Integer getRemoteTransMode() {
        return remoteTransMode;
    }

    public void setRemoteTransMode(Integer remoteTransMode) {
        this.remoteTransMode = remoteTransMode;
    }
}
