/*
 * Transfer status message built from a TaskTransLog and its details. The log's task id, content
 * type, result and detail code are copied, and each detail is wrapped in a TransScaleStatusBean
 * keyed by its scale's id.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 手动执行时传输状态的消息内容，scales以秤的id为键
 */
public class TransStatusBean {

    private final String taskId;

    private final String contentType;

    private final Short result;

    private final Integer resultDetail;

    /**
     * LinkedHashMap keeps the order in which the details were iterated. If two details share a
     * scale id, the later one replaces the earlier but keeps its original position.
     */
    private final Map<String, TransScaleStatusBean> scales = new LinkedHashMap<String, TransScaleStatusBean>();

    public TransStatusBean(TaskTransLog log, Collection<TaskTransLogDetail> details) {
        this.taskId = log.getTask().getId();
        this.contentType = log.getContentType();
        this.result = log.getResult();
        this.resultDetail = log.getResultDetail();
        for (TaskTransLogDetail detail : details) {
            // Requires every detail's scale, and the log's task, to be non-null.
            scales.put(detail.getScale().getId(), new TransScaleStatusBean(detail));
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public String getContentType() {
        return contentType;
    }

    public Short getResult() {
        return result;
    }

    public Integer getResultDetail() {
        return resultDetail;
    }

    public Map<String, TransScaleStatusBean> getScales() {
        return scales;
    }
}
