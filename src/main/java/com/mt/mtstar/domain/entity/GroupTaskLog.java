/*
 * JPA entity for one group-task log: bDatetime and eDatetime timestamps plus a Short result and an
 * Integer detail. It holds no collection of entries; GroupTaskLogDetail points back to it through
 * its own many-to-one link.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Entity;

@Entity
public class GroupTaskLog extends BaseEntity {

    private Date bDatetime;

    private Date eDatetime;

    /**
     * Wrapper types, so result and resultDetail may be null while unset.
     */
    private Short result;

    private Integer resultDetail;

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
