/*
 * Mutable holder of what one subtask needs to transmit a single content: the task and its
 * execution record, the content now being sent with the iterator over what follows, the target
 * scales, and lists of failed scale ids and of content to retry. Its content, scale list and
 * import-info map have the same types TransmitterParam hands a Transmitter. Its iterator, retry
 * list, TaskExecBean and result match fields of TransmissionResultProcessParam.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.entity.TransExec;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.task.group.scaletrans.ContentIterator;

import java.util.List;
import java.util.Map;

/**
 * 功能管理子任务传输一个内容所需的参数
 */
public class TransmissionParam {

    private TaskTransmission trans;

    private TransExec transExec;

    private ContentInfoDto currentContent;

    private ContentIterator iterator;

    /**
     * Scales that are to receive currentContent; once these are passed on to a Transmitter such as
     * PasswordTransmitter, each one needs a log detail under its id.
     */
    private List<Scale> targetScaleList;

    /**
     * Holds scale ids, not Scale objects, which is the same key the log detail maps and
     * TransResultHandler.fail use.
     */
    private List<String> failedScaleIdList;

    private List<ContentInfoDto> retryContentList;

    private Map<String, ImportInfoDto> importInfoMap;

    /**
     * Boxed, so it reads null until setRetryCount is called.
     */
    private Integer retryCount;

    private TaskExecBean taskExecBean;

    private SubTaskResultDto result;

    public TaskTransmission getTrans() {
        return trans;
    }

    public void setTrans(TaskTransmission trans) {
        this.trans = trans;
    }

    public TransExec getTransExec() {
        return transExec;
    }

    public void setTransExec(TransExec transExec) {
        this.transExec = transExec;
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

    public List<Scale> getTargetScaleList() {
        return targetScaleList;
    }

    public void setTargetScaleList(List<Scale> targetScaleList) {
        this.targetScaleList = targetScaleList;
    }

    public List<String> getFailedScaleIdList() {
        return failedScaleIdList;
    }

    public void setFailedScaleIdList(List<String> failedScaleIdList) {
        this.failedScaleIdList = failedScaleIdList;
    }

    public List<ContentInfoDto> getRetryContentList() {
        return retryContentList;
    }

    public void setRetryContentList(List<ContentInfoDto> retryContentList) {
        this.retryContentList = retryContentList;
    }

    public Map<String, ImportInfoDto> getImportInfoMap() {
        return importInfoMap;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    public SubTaskResultDto getResult() {
        return result;
    }

    public void setResult(SubTaskResultDto result) {
        this.result = result;
    }
}
