/*
 * Runs GroupTaskExecuteJob directly against saved Task, TaskExec and GroupTaskLog rows. setUp
 * registers a TEST sub-task that records each index it runs in ran, fails at failingIndex and
 * returns retry interval 10, count limit 3 and duration limit 30. newTask builds a task with n
 * TEST sub-tasks, createExec adds its WAITING exec and empty log, and runJob invokes the job with
 * a proxied JobExecutionContext. The tests then read the stored rows to check resumption, retry
 * scheduling and limits, finishing rules and the version check.
 */
package com.mt.mtstar.task.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mt.mtstar.TestContext;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScheduleEndTypeEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The job's rules, run through GroupTaskExecuteJob with a recording sub-task of type TEST.
 */
public class GroupTaskExecuteJobTest {

    /**
     * Milliseconds per minute. The assertions below read the sub-task's retry interval and
     * duration limit in minutes.
     */
    private static final long MINUTE = 60000L;

    private ApplicationContext context;

    private TaskService taskService;

    private TaskExecService taskExecService;

    /** sub-task index that fails, -1 for none */
    private int failingIndex = -1;

    /**
     * Synchronized because the retry run in failureSchedulesARetryThatResumesTheFailedSubTask runs
     * on a scheduler thread. JUnit makes a new instance per test, so the list starts empty each
     * time.
     */
    private final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        context = TestContext.get();
        taskService = context.getBean(TaskService.class);
        taskExecService = context.getBean(TaskExecService.class);
        ((Map<String, SubTask>) context.getBean("subTaskMap")).put("TEST", execContext -> {
            // The job supplies the running sub-task's DTO under EXEC_MAP_KEY_SUB_TASK_INFO, and
            // its index identifies the step.
            int index = ((SubTaskDto) execContext.get(GroupTaskExecuteJob.EXEC_MAP_KEY_SUB_TASK_INFO)).getSubTaskIndex();
            ran.add(index);
            SubTaskResultDto result = new SubTaskResultDto();
            result.setResult(index == failingIndex ? TaskResultEnum.FAILED.value() : TaskResultEnum.SUCCESSFUL.value());
            result.setRetryInterval(10);
            result.setRetryCountLimit(3);
            result.setRetryDurationLimit(30);
            return result;
        });
    }

    /**
     * Tasks left unfinished here have no trigger the scheduler could start.
     */
    @AfterClass
    public static void finishLeftTasks() throws Exception {
        // Updates every task row in the shared database, not only the rows this class created.
        new JdbcTemplate(TestContext.get().getBean(DataSource.class)).update("update task set isFinished = 1");
    }

    @Test
    public void resumesFromTheSavedNode() throws Exception {
        // The exec is saved as if an earlier run had stopped at sub-task 1 of s0, s1 and s2, so
        // the job must start there and skip index 0.
        TaskExec exec = createExec(newTask(3, TaskTriggerTypeEnum.ONCE.value()));
        exec.setRunningSubTask("{\"id\":\"s1\",\"taskType\":\"TEST\",\"subTaskIndex\":1}");
        exec.setRetryCount(1);
        taskExecService.update(exec);

        runJob(exec);

        // Only indexes 1 and 2 ran, in that order.
        assertEquals(List.of(1, 2), ran);
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), taskExecService.find(exec.getId()).getResult());
    }

    @Test
    public void failureSchedulesARetryThatResumesTheFailedSubTask() throws Exception {
        Task task = newTask(2, TaskTriggerTypeEnum.ONCE.value());
        task.setCanRetry(OnOffEnum.ON.value());
        taskService.update(task);
        TaskExec exec = createExec(task);
        // Sub-task 0 succeeds and sub-task 1 fails on the first run.
        failingIndex = 1;

        long before = System.currentTimeMillis();
        runJob(exec);

        TaskExec failed = taskExecService.find(exec.getId());
        assertEquals(TaskStatusEnum.RETRY.value(), failed.getStatus());
        assertEquals(TaskResultEnum.FAILED.value(), failed.getResult());
        // The interval of 10 from the sub-task result is taken as minutes after the failure.
        assertTrue(failed.getNextRetryTime().getTime() >= before + 10 * MINUTE);
        assertTrue(failed.getRetryInitTime().getTime() >= before);
        // A failed run that still has retries left leaves the task unfinished.
        assertEquals(OnOffEnum.OFF.value(), taskService.find(task.getId()).getIsFinished());
        assertEquals(TaskResultEnum.FAILED.value(), context.getBean(GroupTaskLogService.class).find(task.getId()).getResult());

        Scheduler scheduler = context.getBean(Scheduler.class);
        // The job schedules its retry under trigger key taskId-retry for the job keyed by taskId,
        // and the trigger's start must equal nextRetryTime.
        TriggerKey retryKey = new TriggerKey(task.getId() + "-retry");
        Trigger retry = scheduler.getTrigger(retryKey);
        assertEquals(failed.getNextRetryTime().getTime(), retry.getStartTime().getTime());

        failingIndex = -1;
        // Instead of waiting 10 minutes, the same key is rescheduled to fire now with the original
        // job data, so the retry runs on the real scheduler.
        scheduler.rescheduleJob(retryKey, TriggerBuilder.newTrigger().withIdentity(retryKey).forJob(task.getId())
                .usingJobData(retry.getJobDataMap()).startNow().build());
        TestContext.waitFor(() -> TaskStatusEnum.FINISHED.value().equals(taskExecService.find(exec.getId()).getStatus()), 10000);

        TaskExec retried = taskExecService.find(exec.getId());
        // The first run gives 0 and 1, and the retry runs only 1 again, so it resumed at the
        // failed sub-task.
        assertEquals(List.of(0, 1, 1), ran);
        // The single retry raised the count from 0 to 1, and success clears nextRetryTime.
        assertEquals(Integer.valueOf(1), retried.getRetryCount());
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), retried.getResult());
        assertNull(retried.getNextRetryTime());
        // Removes the job so it cannot fire during later tests.
        scheduler.deleteJob(new JobKey(task.getId()));
    }

    @Test
    public void retryStopsAtTheCountLimitAndAtTheDurationLimit() throws Exception {
        Date now = new Date();
        // Count limit: 3 retries are already used and the limit is 3, so the exec finishes as
        // FAILED even though retrying started just now.
        assertRetryExhausted(3, now);
        // Duration limit: only 1 retry is used, but 25 minutes already passed plus the 10-minute
        // interval is 35, which is over the 30-minute limit; 25 alone would not be.
        assertRetryExhausted(1, new Date(now.getTime() - 25 * MINUTE));
    }

    private void assertRetryExhausted(int retryCount, Date retryInitTime) throws Exception {
        Task task = newTask(1, TaskTriggerTypeEnum.ONCE.value());
        task.setCanRetry(OnOffEnum.ON.value());
        taskService.update(task);
        TaskExec exec = createExec(task);
        // The run resumes at s0, the only sub-task, which fails.
        exec.setRunningSubTask("{\"id\":\"s0\",\"taskType\":\"TEST\",\"subTaskIndex\":0}");
        exec.setRetryCount(retryCount);
        exec.setRetryInitTime(retryInitTime);
        taskExecService.update(exec);
        failingIndex = 0;

        runJob(exec);

        TaskExec failed = taskExecService.find(exec.getId());
        assertEquals(TaskStatusEnum.FINISHED.value(), failed.getStatus());
        assertEquals(TaskResultEnum.FAILED.value(), failed.getResult());
        assertNull(failed.getNextRetryTime());
        // With retries exhausted, the task is finished despite the failed result.
        assertEquals(OnOffEnum.ON.value(), taskService.find(task.getId()).getIsFinished());
    }

    @Test
    public void finishingRules() throws Exception {
        // A ONCE task run normally ends finished.
        assertFinishedAfterRun(newTask(1, TaskTriggerTypeEnum.ONCE.value()), false, OnOffEnum.ON.value());

        Task runAtOnce = newTask(1, TaskTriggerTypeEnum.ONCE.value());
        // The same kind of task run with isRunAtOnce ON stays unfinished.
        assertFinishedAfterRun(runAtOnce, true, OnOffEnum.OFF.value());

        // By count with end count 2: a stored execCount of 2 finishes the task after the run, and
        // an execCount of 1 does not.
        assertFinishedAfterRun(timerTask(ScheduleEndTypeEnum.BY_COUNT.value(), 2, null), false, OnOffEnum.ON.value());
        assertFinishedAfterRun(timerTask(ScheduleEndTypeEnum.BY_COUNT.value(), 1, null), false, OnOffEnum.OFF.value());
        // By time: with no next exec time the task finishes, and with one set (now) it stays open.
        assertFinishedAfterRun(timerTask(ScheduleEndTypeEnum.BY_TIME.value(), 2, null), false, OnOffEnum.ON.value());
        assertFinishedAfterRun(timerTask(ScheduleEndTypeEnum.BY_TIME.value(), 2, new Date()), false, OnOffEnum.OFF.value());

        // This task would finish by count, but a second exec of it is waiting in RETRY, so it
        // stays unfinished.
        Task heldBack = timerTask(ScheduleEndTypeEnum.BY_COUNT.value(), 2, null);
        TaskExec waitingRetry = new TaskExec();
        waitingRetry.setTask(heldBack);
        waitingRetry.setStatus(TaskStatusEnum.RETRY.value());
        taskExecService.create(waitingRetry);
        assertFinishedAfterRun(heldBack, false, OnOffEnum.OFF.value());
    }

    @Test
    public void staleVersionStopsTheRun() throws Exception {
        TaskExec exec = createExec(newTask(1, TaskTriggerTypeEnum.ONCE.value()));
        // A task version one second older than the task's mDatetime marks the exec as stale.
        exec.setTaskVersion(new Date(exec.getTaskVersion().getTime() - 1000));
        taskExecService.update(exec);

        runJob(exec);

        // No sub-task ran and the exec keeps its WAITING status.
        assertTrue(ran.isEmpty());
        assertEquals(TaskStatusEnum.WAITING.value(), taskExecService.find(exec.getId()).getStatus());
    }

    /**
     * Every case gets its own task and exec. The run must succeed, so each case differs only in
     * its finishing rule.
     */
    private void assertFinishedAfterRun(Task task, boolean runAtOnce, Short expectedIsFinished) throws Exception {
        TaskExec exec = createExec(task);
        if (runAtOnce) {
            exec.setIsRunAtOnce(OnOffEnum.ON.value());
            taskExecService.update(exec);
        }
        runJob(exec);
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), taskExecService.find(exec.getId()).getResult());
        assertEquals(expectedIsFinished, taskService.find(task.getId()).getIsFinished());
    }

    /**
     * Updates a task newTask has already saved. The end count is fixed at 2, and execCount and
     * nextExecTime are the values under test.
     */
    private Task timerTask(Short endType, int execCount, Date nextExecTime) {
        Task task = newTask(1, TaskTriggerTypeEnum.TIMER.value());
        task.setScheduleEndType(endType);
        task.setScheduleEndCount(2);
        task.setExecCount(execCount);
        task.setNextExecTime(nextExecTime);
        taskService.update(task);
        return task;
    }

    /**
     * Ids run s0 to s(n-1), so 2 gives s0 and s1. execCount starts at 1, and the task is saved so
     * it gets an id.
     */
    private Task newTask(int subTaskCount, Short triggerType) {
        String[] ids = new String[subTaskCount];
        for (int i = 0; i < subTaskCount; i++) {
            ids[i] = "s" + i;
        }
        Task task = TestContext.newTask("TEST", ids);
        task.setTriggerType(triggerType);
        task.setExecCount(1);
        taskService.create(task);
        return task;
    }

    private TaskExec createExec(Task task) {
        TaskExec exec = new TaskExec();
        // The exec shares the task's id. The job gets it through setTaskId, and the tests use it
        // to find the exec, the log and the retry trigger.
        exec.setId(task.getId());
        exec.setTask(task);
        // taskVersion is copied from mDatetime; staleVersionStopsTheRun shifts it to make the exec
        // stale.
        exec.setTaskVersion(task.getmDatetime());
        exec.setRetryCount(0);
        exec.setStatus(TaskStatusEnum.WAITING.value());
        exec.setmDatetime(new Date());
        taskExecService.create(exec);
        // An empty group log with the task's id; the assertions later read the run's result from
        // it by that id.
        GroupTaskLog log = new GroupTaskLog();
        log.setId(task.getId());
        context.getBean(GroupTaskLogService.class).create(log);
        return exec;
    }

    private void runJob(TaskExec exec) throws Exception {
        // Created through the context's bean factory so the job's autowired fields are filled.
        GroupTaskExecuteJob job = context.getAutowireCapableBeanFactory().createBean(GroupTaskExecuteJob.class);
        job.setTaskId(exec.getId());
        JobDataMap data = new JobDataMap();
        // The job reads the exec and its two flags from this TaskHeader under the key taskHeader.
        data.put("taskHeader", new TaskHeader(exec, false, true));
        // The proxy answers every JobExecutionContext method with the data map, so any job-data
        // accessor the job calls gets the map. A method with another return type would fail with a
        // ClassCastException.
        job.execute((JobExecutionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { JobExecutionContext.class }, (proxy, method, args) -> data));
    }
}
