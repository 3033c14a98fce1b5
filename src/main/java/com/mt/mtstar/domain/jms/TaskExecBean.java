/*
 * Status message built from a TaskExec. The constructor copies the run's id, its task's id,
 * status, result, detail code, retry count, next retry time and last start and end times. Those
 * fields have no setters, so the bean reflects the run as it was when built. isFinished,
 * transType, subTaskDetail and progress are not taken from the TaskExec and stay null until the
 * caller sets them.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.TaskExec;

import java.util.Date;

/**
 * 任务执行状态的消息内容
 */
public class TaskExecBean {

    private String id;

    private String taskId;

    private Short status;

    private Short result;

    private Integer resultDetail;

    private Integer retryCount;

    private Date nextRetryTime;

    private Date lastBDatetime;

    private Date lastEDatetime;

    private Short isFinished;

    private Integer transType;

    private String subTaskDetail;

    private Integer progress;

    /**
     * exec and exec.getTask() must be non-null, or this throws a NullPointerException. Only the
     * task's id is kept, not the Task itself.
     */
    public TaskExecBean(TaskExec exec) {
        this.id = exec.getId();
        this.taskId = exec.getTask().getId();
        this.status = exec.getStatus();
        this.result = exec.getResult();
        this.resultDetail = exec.getResultDetail();
        this.retryCount = exec.getRetryCount();
        this.nextRetryTime = exec.getNextRetryTime();
        this.lastBDatetime = exec.getLastBDatetime();
        this.lastEDatetime = exec.getLastEDatetime();
    }

    public String getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public Short getStatus() {
        return status;
    }

    public Short getResult() {
        return result;
    }

    public Integer getResultDetail() {
        return resultDetail;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public Date getNextRetryTime() {
        return nextRetryTime;
    }

    public Date getLastBDatetime() {
        return lastBDatetime;
    }

    public Date getLastEDatetime() {
        return lastEDatetime;
    }

    public Short getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(Short isFinished) {
        this.isFinished = isFinished;
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public String getSubTaskDetail() {
        return subTaskDetail;
    }

    public void setSubTaskDetail(String subTaskDetail) {
        this.subTaskDetail = subTaskDetail;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }
}
