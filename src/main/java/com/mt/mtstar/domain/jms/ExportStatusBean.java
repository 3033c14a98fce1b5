/*
 * Export status message carrying an id, an overall result with detail code, and one
 * ExportParseStatusBean per import type.
 */
package com.mt.mtstar.domain.jms;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出状态的消息内容
 */
public class ExportStatusBean {

    private String id;

    private Short result;

    private Integer resultDetail;

    /**
     * Final and without a setter: the list starts empty, and callers add entries through the live
     * list returned by getParseResultList.
     */
    private final List<ExportParseStatusBean> parseResultList = new ArrayList<ExportParseStatusBean>();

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

    public List<ExportParseStatusBean> getParseResultList() {
        return parseResultList;
    }
}
