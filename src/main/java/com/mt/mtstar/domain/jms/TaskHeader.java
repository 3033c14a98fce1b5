/*
 * Immutable description of one scheduled run of a group task. It holds the TaskExec, whether the
 * run starts at once, and whether it is a new run. The creator is read from the exec's task at
 * construction, so both the exec and its task must be non-null.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.TaskExec;

/**
 * 调度一次组任务执行的信息：重试(false, false)或新的执行
 */
public class TaskHeader {

    private final TaskExec exec;

    private final boolean isRunAtOnce;

    private final boolean isNewRun;

    private final String creator;

    public TaskHeader(TaskExec exec, boolean isRunAtOnce, boolean isNewRun) {
        this.exec = exec;
        this.isRunAtOnce = isRunAtOnce;
        this.isNewRun = isNewRun;
        this.creator = exec.getTask().getCreator();
    }

    public TaskExec getExec() {
        return exec;
    }

    public boolean isRunAtOnce() {
        return isRunAtOnce;
    }

    public boolean isNewRun() {
        return isNewRun;
    }

    public String getCreator() {
        return creator;
    }
}
