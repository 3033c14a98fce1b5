/*
 * Import status message with an id, an overall result and detail code, a write progress value and
 * one ImportWriteStatusBean per import type.
 */
package com.mt.mtstar.domain.jms;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入状态的消息内容
 */
public class ImportStatusBean {

    private String id;

    private Short result;

    private Integer resultDetail;

    /**
     * Plain int that starts at 0; this class does not bound it to any range.
     */
    private int writeProgress;

    /**
     * Starts empty and has no setter; entries are added through the list returned by
     * getWriteStatusList.
     */
    private List<ImportWriteStatusBean> writeStatusList = new ArrayList<ImportWriteStatusBean>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getWriteProgress() {
        return writeProgress;
    }

    public void setWriteProgress(int writeProgress) {
        this.writeProgress = writeProgress;
    }

    public List<ImportWriteStatusBean> getWriteStatusList() {
        return writeStatusList;
    }
}
