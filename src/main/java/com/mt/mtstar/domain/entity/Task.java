/*
 * JPA entity for a job: a text column of its subtasks, schedule settings (isScheduled,
 * triggerType, cronExpression, scheduleEndType with scheduleEndCount and scheduleEndTime), run
 * state (execCount, nextExecTime, isFinished, canRetry), creator and stores strings, an mDatetime
 * timestamp, and a watched path with remote login and transfer-mode fields. TaskImport,
 * TaskExport, TaskExec and ExportLog each point to a Task through a many-to-one link, while Task
 * keeps no collection of them, so finding its subtasks or runs takes a query on those entities.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

@Entity
public class Task extends BaseEntity {

    /**
     * A text column lets a long serialized subtask list fit; the string is stored as given and
     * never parsed here.
     */
    @Column(columnDefinition = "text")
    private String subTasks;

    /**
     * Short flag rather than boolean, so it may also be null; isFinished and canRetry work the
     * same way.
     */
    private Short isScheduled;

    private Short triggerType;

    /**
     * Stored as a String; no syntax check happens in this class.
     */
    private String cronExpression;

    /**
     * scheduleEndCount and scheduleEndTime are separate columns, and setting one does not clear
     * the other.
     */
    private Short scheduleEndType;

    private Integer scheduleEndCount;

    private Date scheduleEndTime;

    /**
     * Integer wrapper, so a new Task starts with null, not 0; code that adds to it must handle
     * null first.
     */
    private Integer execCount;

    private Date nextExecTime;

    private Short isFinished;

    private Short canRetry;

    private String creator;

    /**
     * A single String column; no splitting or validation happens here.
     */
    private String stores;

    private Date mDatetime;

    /**
     * The login and transfer-mode fields that follow repeat those of DestinationEntity, but Task
     * does not extend it, so they are separate columns on this table.
     */
    private String fileWatchPath;

    private String remoteLoginName;

    private String remoteLoginPwd;

    private Integer remoteTransMode;

    public String getSubTasks() {
        return subTasks;
    }

    public void setSubTasks(String subTasks) {
        this.subTasks = subTasks;
    }

    public Short getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(Short isScheduled) {
        this.isScheduled = isScheduled;
    }

    public Short getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(Short triggerType) {
        this.triggerType = triggerType;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public Short getScheduleEndType() {
        return scheduleEndType;
    }

    public void setScheduleEndType(Short scheduleEndType) {
        this.scheduleEndType = scheduleEndType;
    }

    public Integer getScheduleEndCount() {
        return scheduleEndCount;
    }

    public void setScheduleEndCount(Integer scheduleEndCount) {
        this.scheduleEndCount = scheduleEndCount;
    }

    public Date getScheduleEndTime() {
        return scheduleEndTime;
    }

    public void setScheduleEndTime(Date scheduleEndTime) {
        this.scheduleEndTime = scheduleEndTime;
    }

    public Integer getExecCount() {
        return execCount;
    }

    public void setExecCount(Integer execCount) {
        this.execCount = execCount;
    }

    public Date getNextExecTime() {
        return nextExecTime;
    }

    public void setNextExecTime(Date nextExecTime) {
        this.nextExecTime = nextExecTime;
    }

    public Short getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(Short isFinished) {
        this.isFinished = isFinished;
    }

    public Short getCanRetry() {
        return canRetry;
    }

    public void setCanRetry(Short canRetry) {
        this.canRetry = canRetry;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getStores() {
        return stores;
    }

    public void setStores(String stores) {
        this.stores = stores;
    }

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }

    public String getFileWatchPath() {
        return fileWatchPath;
    }

    public void setFileWatchPath(String fileWatchPath) {
        this.fileWatchPath = fileWatchPath;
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
