/*
 * JPA entity for one entry under a GroupTaskLog: a link to its parent log and to a TaskTransLog,
 * Short flags and codes (isOpLog, subtaskType, syncStatus, isSubtaskStart, result), a contentType,
 * a free-text remark, a logDatetime and an Integer detail. The parent link is a plain many-to-one,
 * so many entries share one GroupTaskLog and no cascade runs from here.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class GroupTaskLogDetail extends BaseEntity {

    @ManyToOne
    private GroupTaskLog groupTaskLog;

    /**
     * Short flag rather than boolean, so it can be null as well as hold a code; isSubtaskStart
     * works the same way.
     */
    private Short isOpLog;

    private Short subtaskType;

    private String contentType;

    private Short syncStatus;

    private String remark;

    private Date logDatetime;

    private Short isSubtaskStart;

    private Short result;

    private Integer resultDetail;

    @ManyToOne
    private TaskTransLog taskTransLog;

    public GroupTaskLog getGroupTaskLog() {
        return groupTaskLog;
    }

    public void setGroupTaskLog(GroupTaskLog groupTaskLog) {
        this.groupTaskLog = groupTaskLog;
    }

    public Short getIsOpLog() {
        return isOpLog;
    }

    public void setIsOpLog(Short isOpLog) {
        this.isOpLog = isOpLog;
    }

    public Short getSubtaskType() {
        return subtaskType;
    }

    public void setSubtaskType(Short subtaskType) {
        this.subtaskType = subtaskType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getLogDatetime() {
        return logDatetime;
    }

    public void setLogDatetime(Date logDatetime) {
        this.logDatetime = logDatetime;
    }

    public Short getIsSubtaskStart() {
        return isSubtaskStart;
    }

    public void setIsSubtaskStart(Short isSubtaskStart) {
        this.isSubtaskStart = isSubtaskStart;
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

    public void setTaskTransLog(TaskTransLog taskTransLog) {
        this.taskTransLog = taskTransLog;
    }
}
