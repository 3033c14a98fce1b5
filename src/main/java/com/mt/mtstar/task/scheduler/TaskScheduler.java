/*
 * Keeps each unfinished task as a durable Quartz job named by the task id and, acting as a trigger
 * listener, decides whether each fire may run. scheduleUnfinishedTasks runs once after injection.
 * It registers the listener, ensures that TaskExec and GroupTaskLog rows exist, and starts FTP
 * watchers that are handed this scheduler so they can call runFileTask. schedule builds a trigger
 * carrying a TaskHeader. vetoJobExecution then counts a retry, resets the TaskExec for a new run,
 * or removes a finished task's watcher and job.
 */
package com.mt.mtstar.task.scheduler;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScheduleEndTypeEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.filewatcher.FileWatcher;
import com.mt.mtstar.task.filewatcher.ftp.FtpFileWatcher;
import com.mt.mtstar.task.group.GroupTaskExecuteJob;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.listeners.TriggerListenerSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 组任务调度器
 *
 * <b>处理流程:</b> <br>
 * 1. 启动时调度所有未结束的任务，确保其TaskExec(id同task)与GroupTaskLog(id同task)存在；FILE任务启动文件监控，文件变更时立即执行。 <br>
 * 2. 每个任务一个GroupTaskExecuteJob，触发器的数据中带有TaskHeader。 <br>
 * 3. 触发时：新的执行重置TaskExec并记录任务的执行次数；重试则重试次数加1；任务已结束时不再执行，并停止其文件监控。
 */
@Component
public class TaskScheduler extends TriggerListenerSupport {

    private static final Logger logger = LoggerFactory.getLogger(TaskScheduler.class);

    /**
     * Distinct keys let retry and run-at-once triggers coexist with the main one; task T1 may hold
     * T1, T1-retry and T1-runAtOnce at the same time.
     */
    private static final String RETRY_TRIGGER_SUFFIX = "-retry";

    private static final String RUN_AT_ONCE_TRIGGER_SUFFIX = "-runAtOnce";

    @Resource
    private Scheduler scheduler;

    @Resource
    private TaskService taskService;

    @Resource
    private TaskExecService taskExecService;

    @Resource
    private GroupTaskLogService groupTaskLogService;

    private final Map<String, FileWatcher> fileWatchers = new ConcurrentHashMap<String, FileWatcher>();

    @PostConstruct
    public void scheduleUnfinishedTasks() throws SchedulerException {
        // Registered before the scheduling below, so every fire of these triggers passes through
        // vetoJobExecution.
        scheduler.getListenerManager().addTriggerListener(this);
        for (Task task : taskService.list(new CommonFilter().addExact("isFinished", OnOffEnum.OFF.value()), null)) {
            TaskExec exec = prepareExec(task);
            // Only a TaskExec left in RETRY resumes as a retry; any other status starts a new run.
            boolean isNewRun = !TaskStatusEnum.RETRY.value().equals(exec.getStatus());
            boolean isFile = TaskTriggerTypeEnum.FILE.value().equals(task.getTriggerType());
            // An unparsable path leaves the task unwatched, though a pending retry is still
            // scheduled below.
            if (isFile && VfsTool.parseVfsPath(task.getFileWatchPath(), null, null, null) == null) {
                logger.error("Task {} is not watched: invalid file watch path {}", task.getId(), task.getFileWatchPath());
            } else if (isFile && !fileWatchers.containsKey(task.getId())) {
                FileWatcher watcher = new FtpFileWatcher(task.getId(), this, task.getFileWatchPath(), task.getRemoteLoginName(),
                        task.getRemoteLoginPwd(), task.getRemoteTransMode());
                fileWatchers.put(task.getId(), watcher);
                watcher.start();
            }
            // FILE tasks get a trigger here only for a pending retry; their new runs come through
            // runFileTask.
            if (!isFile || !isNewRun) {
                schedule(new TaskHeader(exec, false, isNewRun));
            }
        }
    }

    /**
     * 监控的文件变更时，立即执行FILE任务
     */
    public void runFileTask(String taskId) {
        // Schedules the stored TaskExec as a new run.
        schedule(new TaskHeader(taskExecService.find(taskId), false, true));
    }

    /**
     * Creates any absent rows, keyed by the task id. A new TaskExec starts in WAITING with zero
     * retries and the task's modification time as its version.
     */
    private TaskExec prepareExec(Task task) {
        TaskExec exec = taskExecService.find(task.getId());
        if (exec == null) {
            exec = new TaskExec();
            exec.setId(task.getId());
            exec.setTask(task);
            exec.setTaskVersion(task.getmDatetime());
            exec.setRetryCount(0);
            exec.setStatus(TaskStatusEnum.WAITING.value());
            exec.setmDatetime(new Date());
            taskExecService.create(exec);
        }
        if (groupTaskLogService.find(task.getId()) == null) {
            GroupTaskLog log = new GroupTaskLog();
            log.setId(task.getId());
            groupTaskLogService.create(log);
        }
        return exec;
    }

    public void schedule(TaskHeader taskHeader) {
        Task task = taskHeader.getExec().getTask();
        String taskId = task.getId();
        TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().forJob(taskId);
        Trigger trigger;
        // A retry fires once at nextRetryTime under its own key, which leaves the main trigger in
        // place.
        if (!taskHeader.isNewRun()) {
            trigger = builder.withIdentity(taskId + RETRY_TRIGGER_SUFFIX).startAt(taskHeader.getExec().getNextRetryTime()).build();
        } else if (taskHeader.isRunAtOnce()) {
            trigger = builder.withIdentity(taskId + RUN_AT_ONCE_TRIGGER_SUFFIX).startNow().build();
        } else if (TaskTriggerTypeEnum.ONCE.value().equals(task.getTriggerType())) {
            Date start = task.getNextExecTime();
            // With no next execution time, the trigger fires now.
            trigger = builder.withIdentity(taskId).startAt(start == null ? new Date() : start).build();
        } else if (TaskTriggerTypeEnum.TIMER.value().equals(task.getTriggerType())) {
            // cronSchedule throws a RuntimeException for an unparsable expression, and the task is
            // then left unscheduled.
            try {
                builder.withIdentity(taskId).withSchedule(CronScheduleBuilder.cronSchedule(task.getCronExpression()));
            } catch (RuntimeException e) {
                logger.error("Task {} is not scheduled: {}", taskId, e.getMessage());
                return;
            }
            if (ScheduleEndTypeEnum.BY_TIME.value().equals(task.getScheduleEndType())) {
                builder.endAt(task.getScheduleEndTime());
            }
            trigger = builder.build();
        } else if (TaskTriggerTypeEnum.FILE.value().equals(task.getTriggerType())) {
            trigger = builder.withIdentity(taskId).startNow().build();
        } else {
            // Other trigger types are not scheduled.
            return;
        }
        // Each trigger carries its own header, which vetoJobExecution reads back.
        trigger.getJobDataMap().put("taskHeader", taskHeader);
        try {
            JobDetail job = JobBuilder.newJob(GroupTaskExecuteJob.class).withIdentity(taskId).usingJobData("taskId", taskId)
                    .storeDurably().build();
            // Replaces any stored job with that key; because the job is durable, it stays stored
            // while it has no trigger.
            scheduler.addJob(job, true, true);
            // A trigger with the same key is replaced rather than added, since scheduleJob rejects
            // duplicate keys; for example, a second run-at-once for T1 just moves T1-runAtOnce to
            // now.
            if (scheduler.checkExists(trigger.getKey())) {
                scheduler.rescheduleJob(trigger.getKey(), trigger);
            } else {
                scheduler.scheduleJob(trigger);
            }
        } catch (SchedulerException e) {
            logger.error("Exception while scheduling task " + taskId, e);
        }
    }

    @Override
    public String getName() {
        return "taskScheduler";
    }

    /**
     * 触发时准备TaskExec；任务已结束或TaskExec已被更新时不执行；不带TaskHeader的触发器不处理
     */
    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        // In the merged map, trigger data overrides job data.
        TaskHeader header = (TaskHeader) context.getMergedJobDataMap().get("taskHeader");
        if (header == null) {
            // 不是任务的触发器(如CheckUpgradeJob)
            return false;
        }
        String taskId = trigger.getJobKey().getName();
        Date now = new Date();
        TaskExec exec = taskExecService.find(taskId);
        // Returning true vetoes the fire: a retry runs only if the versioned update changed
        // exactly one row.
        if (!header.isNewRun()) {
            exec.setRetryCount(exec.getRetryCount() + 1);
            return taskExecService.updateWithVersion(exec, now) != 1;
        }
        Task task = exec.getTask();
        // Deleting the job in Quartz also removes all of its triggers, and this fire is vetoed.
        if (OnOffEnum.ON.value().equals(task.getIsFinished())) {
            FileWatcher watcher = fileWatchers.remove(taskId);
            if (watcher != null) {
                watcher.stop();
            }
            try {
                scheduler.deleteJob(new JobKey(taskId));
            } catch (SchedulerException e) {
                logger.error("Exception while removing finished task " + taskId, e);
            }
            return true;
        }
        // A new run clears the retry state and the running subtask, and takes the task's current
        // modification time as its version.
        exec.setTaskVersion(task.getmDatetime());
        exec.setIsRunAtOnce(header.isRunAtOnce() ? OnOffEnum.ON.value() : OnOffEnum.OFF.value());
        exec.setRetryCount(0);
        exec.setRetryInitTime(null);
        exec.setNextRetryTime(null);
        exec.setRunningSubTask(null);
        exec.setStatus(TaskStatusEnum.WAITING.value());
        if (taskExecService.updateWithVersion(exec, now) != 1) {
            return true;
        }
        // Run-at-once fires are not counted as executions.
        if (!header.isRunAtOnce()) {
            taskService.countExec(taskId, trigger.getNextFireTime());
        }
        return false;
    }
}
