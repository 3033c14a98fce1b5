/*
 * JPA entity for the result of one Scale within a TransExec for one content item, identified by
 * contentIndex. Each row carries total, succeeded and failed counts, start and end times, and a
 * result with a detail code. Rows for the same scale and run differ only by contentIndex, and
 * nothing here makes that pair unique.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 传输执行中一台秤对某一内容(contentIndex)的结果
 */
@Entity
public class TransExecScale extends BaseEntity {

    @ManyToOne
    private Scale scale;

    @ManyToOne
    private TransExec transExec;

    /**
     * Read back through getContentIndex to tell which content item the counts belong to.
     */
    private Integer contentIndex;

    private Integer totalCount;

    private Integer okCount;

    private Integer ngCount;

    private Date bDatetime;

    private Date eDatetime;

    private Short result;

    private Integer resultDetail;

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public TransExec getTransExec() {
        return transExec;
    }

    public void setTransExec(TransExec transExec) {
        this.transExec = transExec;
    }

    public Integer getContentIndex() {
        return contentIndex;
    }

    public void setContentIndex(Integer contentIndex) {
        this.contentIndex = contentIndex;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setOkCount(Integer okCount) {
        this.okCount = okCount;
    }

    public void setNgCount(Integer ngCount) {
        this.ngCount = ngCount;
    }

    public void setbDatetime(Date bDatetime) {
        this.bDatetime = bDatetime;
    }

    public void seteDatetime(Date eDatetime) {
        this.eDatetime = eDatetime;
    }

    public void setResult(Short result) {
        this.result = result;
    }

    public void setResultDetail(Integer resultDetail) {
        this.resultDetail = resultDetail;
    }
}
