/*
 * Holds what is needed after one content has been transmitted: the log with its per-scale details,
 * the content just sent, the iterator and retry list for choosing what follows, the subtask
 * result, the TaskExecBean, and a flag for an empty target scale set. Every field except
 * logDetailMap is a plain settable reference.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.task.group.scaletrans.ContentIterator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个内容传输结束后处理结果所需的参数；logDetailMap以秤的id为键
 */
public class TransmissionResultProcessParam {

    /**
     * Final and created here with no setter, so callers fill it through the getter. LinkedHashMap
     * keeps insertion order, so a loop over its values (like the one in PollerImpl) visits the
     * scales in the order they were added, and that order carries into any list built from them.
     */
    private final Map<String, TaskTransLogDetail> logDetailMap = new LinkedHashMap<String, TaskTransLogDetail>();

    private TaskTransLog log;

    private ContentInfoDto currentContent;

    private ContentIterator iterator;

    private List<ContentInfoDto> retryContentList;

    private SubTaskResultDto result;

    private TaskExecBean taskExecBean;

    /**
     * Defaults to false until setEmptyTargetScales(true) is called.
     */
    private boolean emptyTargetScales;

    public Map<String, TaskTransLogDetail> getLogDetailMap() {
        return logDetailMap;
    }

    public TaskTransLog getLog() {
        return log;
    }

    public void setLog(TaskTransLog log) {
        this.log = log;
    }

    public ContentInfoDto getCurrentContent() {
        return currentContent;
    }

    public void setCurrentContent(ContentInfoDto currentContent) {
        this.currentContent = currentContent;
    }

    public ContentIterator getIterator() {
        return iterator;
    }

    public void setIterator(ContentIterator iterator) {
        this.iterator = iterator;
    }

    public List<ContentInfoDto> getRetryContentList() {
        return retryContentList;
    }

    public void setRetryContentList(List<ContentInfoDto> retryContentList) {
        this.retryContentList = retryContentList;
    }

    public SubTaskResultDto getResult() {
        return result;
    }

    public void setResult(SubTaskResultDto result) {
        this.result = result;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    public boolean isEmptyTargetScales() {
        return emptyTargetScales;
    }

    public void setEmptyTargetScales(boolean emptyTargetScales) {
        this.emptyTargetScales = emptyTargetScales;
    }
}
