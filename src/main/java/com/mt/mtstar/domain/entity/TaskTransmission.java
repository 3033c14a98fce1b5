/*
 * JPA entity describing one transfer step of a Task. contentInfo is stored in a text column, so
 * the JSON array is not bound by a varchar length. The Short flags isClear, isByDept and
 * isByCategory sit alongside the transfer, scale-selection and data-selection types. TransExec
 * rows point back to a TaskTransmission for each run of the step.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 任务中与秤的一次传输；contentInfo为ContentInfoDto的JSON数组
 */
@Entity
public class TaskTransmission extends BaseEntity {

    @ManyToOne
    private Task task;

    private Integer subTaskIndex;

    private String taskDescription;

    /**
     * Kept as an opaque string; this entity never parses or checks the JSON.
     */
    @Column(columnDefinition = "text")
    private String contentInfo;

    private Integer transType;

    private Integer scaleSelectType;

    private Integer dataSelectType;

    private Short isClear;

    private Short isByDept;

    private Short isByCategory;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public void setSubTaskIndex(Integer subTaskIndex) {
        this.subTaskIndex = subTaskIndex;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public void setScaleSelectType(Integer scaleSelectType) {
        this.scaleSelectType = scaleSelectType;
    }

    public void setDataSelectType(Integer dataSelectType) {
        this.dataSelectType = dataSelectType;
    }

    public Short getIsClear() {
        return isClear;
    }

    public void setIsClear(Short isClear) {
        this.isClear = isClear;
    }

    public Short getIsByDept() {
        return isByDept;
    }

    public Short getIsByCategory() {
        return isByCategory;
    }
}
