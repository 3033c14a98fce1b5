/*
 * Base for watchers that start a file task through TaskScheduler; it remembers the last version
 * dispatched, so the same version doesn't start the task again.
 */
package com.mt.mtstar.task.filewatcher;

import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.util.Date;

/**
 * 文件监控器的共通部分：文件版本比上次调度时的版本新时，执行任务
 */
public abstract class AbstractFileWatcher {

    protected String taskId;

    protected TaskScheduler taskScheduler;

    protected Date fileVersion;

    /**
     * Starts at the epoch, so the first version later than the epoch dispatches; fileVersion must
     * be set before onFileChange runs.
     */
    private Date dispatchedVersion = new Date(0);

    protected void onFileChange() {
        if (fileVersion.after(dispatchedVersion)) {
            dispatchedVersion = fileVersion;
            taskScheduler.runFileTask(taskId);
        }
    }
}
