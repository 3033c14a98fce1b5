/*
 * JPA entity recording one export: many-to-one links to a Task and to a TaskExec, the storeNo and
 * contentType exported, bDatetime and eDatetime timestamps, and a Short result with an Integer
 * detail. Because both links are many-to-one, many logs can point at the same Task or TaskExec.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class ExportLog extends BaseEntity {

    /**
     * Stored as a foreign-key column; no cascade is declared, so the Task must already be
     * persistent when this log is saved.
     */
    @ManyToOne
    private Task task;

    /**
     * Same rule as the Task link: the TaskExec must be persisted first.
     */
    @ManyToOne
    private TaskExec taskExec;

    private Integer storeNo;

    private String contentType;

    private Date bDatetime;

    private Date eDatetime;

    private Short result;

    private Integer resultDetail;

    public Task getTask() {
        return task;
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

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The accessor names keep the one-letter prefix lowercase, so the bean property is named
     * bDatetime; the same holds for eDatetime.
     */
    public Date getbDatetime() {
        return bDatetime;
    }

    public void setbDatetime(Date bDatetime) {
        this.bDatetime = bDatetime;
    }

    public Date geteDatetime() {
        return eDatetime;
    }

    public void seteDatetime(Date eDatetime) {
        this.eDatetime = eDatetime;
    }

    public Short getResult() {
        return result;
    }

    public void setResult(Short result) {
        this.result = result;
    }

    public Integer getResultDetail() {
        return resultDetail;
    }

    public void setResultDetail(Integer resultDetail) {
        this.resultDetail = resultDetail;
    }
}
