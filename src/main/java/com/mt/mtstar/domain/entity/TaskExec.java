/*
 * JPA entity for one execution of a Task: the task link and a taskVersion date, an isRunAtOnce
 * flag, a text column for the running subtask, retry state (retryCount, retryInitTime,
 * nextRetryTime) and limits (interval, count, duration), Short status, result and syncStatus codes
 * with an Integer detail, the lastBDatetime/lastEDatetime pair, a text column of import info and
 * an mDatetime timestamp. The three retry limits share their names and Integer types with
 * SubTaskResultDto, though no code in this class copies values between the two.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class TaskExec extends BaseEntity {

    /**
     * Many executions can reference one Task; no cascade is declared, so the Task must be
     * persisted first.
     */
    @ManyToOne
    private Task task;

    /**
     * Stored as its own Date; nothing here keeps it in step with any field of Task.
     */
    private Date taskVersion;

    private Short isRunAtOnce;

    /**
     * A text column lets a long serialized value fit; it is stored and returned unchanged.
     */
    @Column(columnDefinition = "text")
    private String runningSubTask;

    /**
     * Integer wrapper, so a new row starts with null, not 0; code that counts up from it must
     * handle null first.
     */
    private Integer retryCount;

    private Date retryInitTime;

    private Date nextRetryTime;

    /**
     * Same names and Integer types as in SubTaskResultDto; this class fixes no unit for them.
     */
    private Integer retryInterval;

    private Integer retryCountLimit;

    private Integer retryDurationLimit;

    /**
     * status, result and syncStatus are independent Short codes; setting one leaves the others as
     * they were.
     */
    private Short status;

    private Short result;

    private Integer resultDetail;

    private Short syncStatus;

    /**
     * Holds a single pair, so each setter call replaces the previous value.
     */
    private Date lastBDatetime;

    private Date lastEDatetime;

    /**
     * A text column, kept as given and never parsed here.
     */
    @Column(columnDefinition = "text")
    private String importInfo;

    private Date mDatetime;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Date getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(Date taskVersion) {
        this.taskVersion = taskVersion;
    }

    public Short getIsRunAtOnce() {
        return isRunAtOnce;
    }

    public void setIsRunAtOnce(Short isRunAtOnce) {
        this.isRunAtOnce = isRunAtOnce;
    }

    public String getRunningSubTask() {
        return runningSubTask;
    }

    public void setRunningSubTask(String runningSubTask) {
        this.runningSubTask = runningSubTask;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Date getRetryInitTime() {
        return retryInitTime;
    }

    public void setRetryInitTime(Date retryInitTime) {
        this.retryInitTime = retryInitTime;
    }

    public Date getNextRetryTime() {
        return nextRetryTime;
    }

    public void setNextRetryTime(Date nextRetryTime) {
        this.nextRetryTime = nextRetryTime;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(Integer retryInterval) {
        this.retryInterval = retryInterval;
    }

    public Integer getRetryCountLimit() {
        return retryCountLimit;
    }

    public void setRetryCountLimit(Integer retryCountLimit) {
        this.retryCountLimit = retryCountLimit;
    }

    public Integer getRetryDurationLimit() {
        return retryDurationLimit;
    }

    public void setRetryDurationLimit(Integer retryDurationLimit) {
        this.retryDurationLimit = retryDurationLimit;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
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

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Date getLastBDatetime() {
        return lastBDatetime;
    }

    public void setLastBDatetime(Date lastBDatetime) {
        this.lastBDatetime = lastBDatetime;
    }

    public Date getLastEDatetime() {
        return lastEDatetime;
    }

    public void setLastEDatetime(Date lastEDatetime) {
        this.lastEDatetime = lastEDatetime;
    }

    public String getImportInfo() {
        return importInfo;
    }

    public void setImportInfo(String importInfo) {
        this.importInfo = importInfo;
    }

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }
}
