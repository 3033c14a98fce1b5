/*
 * JPA entity for one run of a TaskTransmission inside a TaskExec, also linked directly to the Task
 * and carrying a store number. retryContentInfo is a text column holding the failed content as a
 * JSON string that this class never parses. TaskTransLog and TransExecScale rows point back to a
 * TransExec.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 一次任务执行中的传输；retryContentInfo为失败内容(ContentInfoDto)的JSON数组
 */
@Entity
public class TransExec extends BaseEntity {

    @ManyToOne
    private TaskTransmission taskTransmission;

    @ManyToOne
    private Task task;

    @ManyToOne
    private TaskExec taskExec;

    private Integer storeNo;

    @Column(columnDefinition = "text")
    private String retryContentInfo;

    public void setTaskTransmission(TaskTransmission taskTransmission) {
        this.taskTransmission = taskTransmission;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public TaskExec getTaskExec() {
        return taskExec;
    }

    public void setTaskExec(TaskExec taskExec) {
        this.taskExec = taskExec;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public void setRetryContentInfo(String retryContentInfo) {
        this.retryContentInfo = retryContentInfo;
    }
}
