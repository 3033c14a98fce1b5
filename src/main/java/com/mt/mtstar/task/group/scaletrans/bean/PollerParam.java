/*
 * Holds the state one Poller works on across repeated query calls. The log and its per-scale
 * details are read on each call, and the log is updated once every scale has a result. progress
 * keeps the last computed percentage so the next query can set progressChanged.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;

import java.util.Map;

/**
 * 轮询的对象；progress(百分比)及其是否变化由Poller更新
 */
public class PollerParam {

    private TaskTransLog log;

    private Map<String, TaskTransLogDetail> logDetailMap;

    private RetrieveParam retrieveParam;

    /**
     * Percentage from 0 to 100 left by the previous query; for example, 40 followed by 60 sets
     * progressChanged to true.
     */
    private int progress;

    private boolean progressChanged;

    public TaskTransLog getLog() {
        return log;
    }

    public void setLog(TaskTransLog log) {
        this.log = log;
    }

    public Map<String, TaskTransLogDetail> getLogDetailMap() {
        return logDetailMap;
    }

    public void setLogDetailMap(Map<String, TaskTransLogDetail> logDetailMap) {
        this.logDetailMap = logDetailMap;
    }

    public void setRetrieveParam(RetrieveParam retrieveParam) {
        this.retrieveParam = retrieveParam;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isProgressChanged() {
        return progressChanged;
    }

    public void setProgressChanged(boolean progressChanged) {
        this.progressChanged = progressChanged;
    }
}
