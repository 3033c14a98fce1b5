/*
 * Input handed to a Transmitter: the task, its log, the content to send, the target scales, each
 * scale's log detail and its import info. trans, log and importInfoMap have setters only, so none
 * of them is read through this class.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.entity.TaskTransmission;

import java.util.List;
import java.util.Map;

/**
 * 交给Transmitter的内容、目标秤及各秤的日志明细(以秤的id为键)
 */
public class TransmitterParam {

    private TaskTransmission trans;

    private TaskTransLog log;

    private ContentInfoDto currentContent;

    private List<Scale> targetScaleList;

    /**
     * Must hold an entry for every scale in targetScaleList under scale.getId().
     * PasswordTransmitter.send fetches each detail with that key and writes its start time there,
     * and later its result.
     */
    private Map<String, TaskTransLogDetail> logDetailMap;

    private Map<String, ImportInfoDto> importInfoMap;

    public void setTrans(TaskTransmission trans) {
        this.trans = trans;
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

    public List<Scale> getTargetScaleList() {
        return targetScaleList;
    }

    public void setTargetScaleList(List<Scale> targetScaleList) {
        this.targetScaleList = targetScaleList;
    }

    public Map<String, TaskTransLogDetail> getLogDetailMap() {
        return logDetailMap;
    }

    public void setLogDetailMap(Map<String, TaskTransLogDetail> logDetailMap) {
        this.logDetailMap = logDetailMap;
    }

    public void setImportInfoMap(Map<String, ImportInfoDto> importInfoMap) {
        this.importInfoMap = importInfoMap;
    }
}
