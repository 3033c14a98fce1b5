/*
 * JPA entity for one scale's outcome in a TaskTransLog, holding the foreign key to that log and
 * the Scale it concerns. Besides the Scale reference it stores its own copies of the store number,
 * scale number, address, port, type, keyboard type and connection type. A row therefore keeps the
 * values written at transfer time even if the Scale changes later. Counts of total, succeeded and
 * failed items and the start and end times track the transfer itself.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 传输日志中一台秤的结果
 */
@Entity
public class TaskTransLogDetail extends BaseEntity {

    /**
     * Owning side of TaskTransLog.taskTransLogDetails; setting this field is what persists the
     * link.
     */
    @ManyToOne
    private TaskTransLog taskTransLog;

    /**
     * TransStatusBean keys its map by getScale().getId(), so a detail passed there needs a
     * non-null scale.
     */
    @ManyToOne
    private Scale scale;

    private Integer storeNo;

    private Integer scaleNo;

    private String scaleIp;

    private Integer scalePort;

    @ManyToOne
    private ScaleType scaleType;

    private String pskKeyboardType;

    private String connType;

    /**
     * totalCount, okCount and ngCount are independent columns; nothing here keeps okCount plus
     * ngCount equal to totalCount.
     */
    private Integer totalCount;

    private Integer okCount;

    private Integer ngCount;

    private Integer progress;

    private Date bDatetime;

    private Date eDatetime;

    private Short syncStatus;

    /**
     * Copied together with scaleNo and resultDetail into TransScaleStatusBean.
     */
    private Short result;

    private Integer resultDetail;

    public void setTaskTransLog(TaskTransLog taskTransLog) {
        this.taskTransLog = taskTransLog;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public Integer getScaleNo() {
        return scaleNo;
    }

    public void setScaleNo(Integer scaleNo) {
        this.scaleNo = scaleNo;
    }

    public void setScaleIp(String scaleIp) {
        this.scaleIp = scaleIp;
    }

    public void setScalePort(Integer scalePort) {
        this.scalePort = scalePort;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setPskKeyboardType(String pskKeyboardType) {
        this.pskKeyboardType = pskKeyboardType;
    }

    public void setConnType(String connType) {
        this.connType = connType;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getOkCount() {
        return okCount;
    }

    public void setOkCount(Integer okCount) {
        this.okCount = okCount;
    }

    public Integer getNgCount() {
        return ngCount;
    }

    public void setNgCount(Integer ngCount) {
        this.ngCount = ngCount;
    }

    public Integer getProgress() {
        return progress;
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
