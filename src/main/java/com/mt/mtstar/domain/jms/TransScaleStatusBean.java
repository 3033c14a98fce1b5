/*
 * Status of one scale in a transfer message. The scale number, result and detail code are copied
 * from a TaskTransLogDetail when built; only resultText is set afterwards.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.TaskTransLogDetail;

/**
 * 传输中一台秤的状态；resultText为界面文字的键
 */
public class TransScaleStatusBean {

    private final Integer scaleNo;

    private final Short result;

    private final Integer resultDetail;

    /**
     * Stays null until setResultText is called; TransStatusBean does not fill it.
     */
    private String resultText;

    public TransScaleStatusBean(TaskTransLogDetail detail) {
        this.scaleNo = detail.getScaleNo();
        this.result = detail.getResult();
        this.resultDetail = detail.getResultDetail();
    }

    public Integer getScaleNo() {
        return scaleNo;
    }

    public Short getResult() {
        return result;
    }

    public Integer getResultDetail() {
        return resultDetail;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }
}
