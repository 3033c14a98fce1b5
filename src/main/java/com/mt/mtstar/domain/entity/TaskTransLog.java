/*
 * JPA entity that records one transfer of content to a set of scales. Each row links to the Task,
 * the TaskExec run and the TransExec it belongs to. It also holds the transfer options, counts,
 * start and end times and the overall result. The per-scale outcomes live in TaskTransLogDetail
 * rows, which hold the foreign key back to this log. TransStatusBean combines a log with such
 * details into a status message.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * 一个内容向目标秤传输的日志，每台秤一条明细
 */
@Entity
public class TaskTransLog extends BaseEntity {

    @ManyToOne
    private Task task;

    @ManyToOne
    private TaskExec taskExec;

    @ManyToOne
    private TransExec transExec;

    /**
     * Inverse side of the relation. The link is stored through TaskTransLogDetail.setTaskTransLog,
     * so adding a detail only to this set does not persist the association.
     */
    @OneToMany(mappedBy = "taskTransLog")
    private Set<TaskTransLogDetail> taskTransLogDetails;

    /**
     * Copied as is into TransStatusBean.contentType.
     */
    private String contentType;

    private Integer transType;

    private Short isByDept;

    private Short isByCategory;

    private Short isClear;

    /**
     * Plain counter stored as given; nothing in this class increments it.
     */
    private Integer retryCount;

    private Integer dataCount;

    private Integer scaleCount;

    private Integer folderNo;

    private String stores;

    private String operator;

    /**
     * Start of the transfer. The accessors are spelled getbDatetime and setbDatetime, keeping the
     * field's lowercase first letter, and eDatetime follows the same pattern.
     */
    private Date bDatetime;

    private Date eDatetime;

    /**
     * Stored as given; this class does not derive it from bDatetime and eDatetime, so the caller
     * keeps the three consistent.
     */
    private Integer elapsed;

    private Short syncStatus;

    /**
     * Overall result, with resultDetail as its detail code; TransStatusBean copies both unchanged.
     */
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

    public TransExec getTransExec() {
        return transExec;
    }

    public void setTransExec(TransExec transExec) {
        this.transExec = transExec;
    }

    public Set<TaskTransLogDetail> getTaskTransLogDetails() {
        return taskTransLogDetails;
    }

    public void setTaskTransLogDetails(Set<TaskTransLogDetail> taskTransLogDetails) {
        this.taskTransLogDetails = taskTransLogDetails;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public void setIsByDept(Short isByDept) {
        this.isByDept = isByDept;
    }

    public void setIsByCategory(Short isByCategory) {
        this.isByCategory = isByCategory;
    }

    public Short getIsClear() {
        return isClear;
    }

    public void setIsClear(Short isClear) {
        this.isClear = isClear;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public void setDataCount(Integer dataCount) {
        this.dataCount = dataCount;
    }

    public void setScaleCount(Integer scaleCount) {
        this.scaleCount = scaleCount;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public void setStores(String stores) {
        this.stores = stores;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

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

    public void setElapsed(Integer elapsed) {
        this.elapsed = elapsed;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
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
