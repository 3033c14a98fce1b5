/*
 * Persisted settings of a report sub-task: a script name and a script type, stored in addition to
 * the destination data inherited from DestinationEntity.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;

/**
 * 报表子任务的设定：模版(名称、种类)，目标文件(本地路径或ftp://…)
 */
@Entity
public class TaskReport extends DestinationEntity {

    private String scriptName;

    private String scriptType;

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getScriptType() {
        return scriptType;
    }

    public void setScriptType(String scriptType) {
        this.scriptType = scriptType;
    }
}
