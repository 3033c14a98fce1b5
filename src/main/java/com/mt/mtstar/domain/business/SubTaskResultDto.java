/*
 * Holds the outcome of one subtask run: a Short result code with an Integer detail, the retry
 * settings (interval, count limit, duration limit, a strategy key and its parameter map) and a
 * list of ImportInfoDto entries. The map and list start empty instead of null, so code can add to
 * them through the getters without calling a setter first.
 */
package com.mt.mtstar.domain.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubTaskResultDto {

    private Short result;

    private Integer resultDetail;

    /**
     * The three retry values are Integer wrappers, so each stays null until set; this class fixes
     * no unit or range for them.
     */
    private Integer retryInterval;

    private Integer retryCountLimit;

    private Integer retryDurationLimit;

    private String retryStrategyKey;

    /**
     * The getter returns this same map instance, so entries put through it change this object; the
     * setter replaces the instance and accepts null.
     */
    private Map<String, Object> retryThresholdStrategyParam = new HashMap<String, Object>();

    /**
     * Starts as an empty list and is shared through the getter in the same way as the map above.
     */
    private List<ImportInfoDto> importInfoList = new ArrayList<ImportInfoDto>();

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

    public String getRetryStrategyKey() {
        return retryStrategyKey;
    }

    public void setRetryStrategyKey(String retryStrategyKey) {
        this.retryStrategyKey = retryStrategyKey;
    }

    public Map<String, Object> getRetryThresholdStrategyParam() {
        return retryThresholdStrategyParam;
    }

    public void setRetryThresholdStrategyParam(Map<String, Object> retryThresholdStrategyParam) {
        this.retryThresholdStrategyParam = retryThresholdStrategyParam;
    }

    public List<ImportInfoDto> getImportInfoList() {
        return importInfoList;
    }

    public void setImportInfoList(List<ImportInfoDto> importInfoList) {
        this.importInfoList = importInfoList;
    }
}
