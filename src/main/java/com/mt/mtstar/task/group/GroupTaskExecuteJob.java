/*
 * Runs a group task as a Quartz job that is never run concurrently for the same job definition,
 * stepping through the sub-tasks stored as JSON on the Task. Progress lives in the TaskExec row:
 * the running node, retry counters and accumulated import info are saved through
 * updateTaskExecAndSendJms at each step. Every save is guarded by an optimistic version, so a
 * stale row stops the run. Each sub-task is resolved by type and executed with a shared context
 * map. On success its import info is merged and the next node saved; on failure
 * caculateNextRetryTime decides between rescheduling and closing the exec with a failed result.
 */
package com.mt.mtstar.task.group;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScheduleEndTypeEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.retry.RetryThresholdStrategy;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 组任务执行器
 *
 * <b>处理流程:</b> <br>
 * 1. 根据taskId取得task_exec表和task表数据，检查exec的version与task的m_datetime是否一致，不一致表示task已经被更新。 <br>
 * 2. 从task表取得所有子任务信息，设置task_exec的状态为“进行中”及“运行中节点”字段。 <br>
 * 3. 根据“运行中节点”中的相关数据，取得对应的子任务执行器进行执行。 <br>
 * 4. 如果子任务执行失败，那么计算下次重处理时间，如果重处理首次执行，那么设置重处理开始时间等与重处理相关信息，并重新调度；超过重处理次数或时长阈值时，调用子任务返回的阈值策略。 <br>
 * 5. 如果子任务执行成功，那么保存子任务返回的导入文件信息到task_exec表，然后执行下个子任务，如无子任务，那么判断定时任务是否已结束，如要结束则更新task的isFinished设定，并输出执行结果。 <br>
 * 6. 将运行中节点保存成JSON字符串，设置到task_exec表。 <br>
 * 7. 更新task_exec表时，注意乐观锁版本判断。
 *
 */
@DisallowConcurrentExecution
public class GroupTaskExecuteJob implements Job
{
    private static final Logger logger = LoggerFactory.getLogger(GroupTaskExecuteJob.class);

    /**
     * Keys of the map handed to SubTask.execute; sub-task implementations read the task id, exec
     * id, import info, current sub-task, retry count, exec snapshot, scheduled flag and, for
     * run-at-once triggers only, the creator under these names.
     */
    public static final String EXEC_MAP_KEY_TASK_ID = "taskId";

    public static final String EXEC_MAP_KEY_TASK_EXEC_ID = "taskExecId";

    public static final String EXEC_MAP_KEY_IMPORT_INFO = "importInfo";

    public static final String EXEC_MAP_KEY_SUB_TASK_INFO = "subTaskInfo";

    public static final String EXEC_MAP_KEY_RETRY_COUNT = "retryCount";

    public static final String EXEC_MAP_KEY_EXEC_BEAN = "execBean";

    public static final String EXEC_MAP_KEY_IS_SCHEDULED = "isScheduled";

    public static final String EXEC_MAP_KEY_TASK_CREATOR = "creator";

    /**
     * Must be set through setTaskId before execute runs; it selects the TaskExec row to load and
     * the GroupTaskLog row to update, and it is passed to the result outputter.
     */
    private String taskId;

    /**
     * Looked up by SubTaskDto.getTaskType(); a type with no entry ends the run after logging an
     * error.
     */
    @Resource
    private Map<String, SubTask> subTaskMap;

    @Resource
    private Map<String, RetryThresholdStrategy> retryThresholdStrategyMap;

    @Resource
    private TaskExecService taskExecService;

    @Resource
    private TaskService taskService;

    @Resource
    private TaskScheduler taskScheduler;

    @Resource
    private GroupTaskLogService groupTaskLogService;

    @Resource
    private JmsSender jmsSender;

    @Resource
    private TaskResultOutputter taskResultOutputter;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        logger.debug("BEGIN job");

        try
        {
            TaskExec exec = taskExecService.find(taskId);

            if (exec == null || !exec.getTaskVersion().equals(exec.getTask().getmDatetime()))
            {
                // taskExec不存在，或与task的版本不一致，说明任务信息已经被改变
                logger.info("TaskExec is not found or out of date.");
                return;
            }

            Task task = exec.getTask();
            boolean isTriggeredByRunAtOnce = OnOffEnum.ON.value().equals(exec.getIsRunAtOnce());
            // The header must be present in the merged JobDataMap; its creator is only placed in
            // the context when the exec is flagged run-at-once.
            TaskHeader header = (TaskHeader) context.getMergedJobDataMap().get("taskHeader");
            String creator = header.getCreator();

            String subTasks = task.getSubTasks();
            if (StringUtils.isEmpty(subTasks))
            {
                logger.error("Missing sub tasks info.");
                return;
            }
            // 正在执行的任务节点
            SubTaskDto runningSubTask = null;
            ObjectMapper jsonMapper = new ObjectMapper();
            // Property names are matched case-insensitively, so the stored JSON's key casing need
            // not match SubTaskDto.
            jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            SubTaskDto[] subTaskList = jsonMapper.readValue(subTasks, SubTaskDto[].class);

            // A fresh exec, with retryCount 0 and no saved node, starts at the first sub-task;
            // otherwise the saved node is resumed and its subTaskIndex becomes the loop start.
            // Example: with three sub-tasks where the second is waiting for a retry, the saved
            // node has index 1, so sub-task 0 is not run again.
            if (exec.getRetryCount() == 0 && StringUtils.isEmpty(exec.getRunningSubTask()))
            {
                runningSubTask = subTaskList[0];
            }
            else
            {
                runningSubTask = jsonMapper.readValue(exec.getRunningSubTask(), SubTaskDto.class);
            }
            // 任务执行开始时间
            Date now = new Date();
            // 更新开始时间、任务状态、运行中节点、同步状态(待同步)
            exec.setLastBDatetime(now);
            exec.setStatus(TaskStatusEnum.IN_PROGRESS.value());
            // The node is stored before execution so a retry or a later run resumes from it rather
            // than from the beginning.
            exec.setRunningSubTask(jsonMapper.writeValueAsString(runningSubTask));
            exec.setSyncStatus(OnOffEnum.OFF.value());
            // A false return means the row changed since it was loaded, so this run stops before
            // any sub-task executes.
            if (!updateTaskExecAndSendJms(exec, now))
            {
                return;
            }
            // 执行上下文
            Map<String, Object> execContext = new HashMap<String, Object>();
            execContext.put(EXEC_MAP_KEY_TASK_ID, task.getId());
            execContext.put(EXEC_MAP_KEY_TASK_EXEC_ID, exec.getId());
            execContext.put(EXEC_MAP_KEY_IS_SCHEDULED, task.getIsScheduled());
            if (isTriggeredByRunAtOnce)
            {
                execContext.put(EXEC_MAP_KEY_TASK_CREATOR, creator);
            }
            // 导入文件信息
            Map<String, ImportInfoDto> importInfoMap = null;
            // Import info saved by earlier sub-tasks is rebuilt into a map and placed in the
            // context. The same instance is extended on each success below, so later sub-tasks in
            // this run see the new entries.
            if (!StringUtils.isEmpty(exec.getImportInfo()))
            {
                TypeFactory typeFactory = jsonMapper.getTypeFactory();
                importInfoMap = jsonMapper.readValue(exec.getImportInfo(),
                        typeFactory.constructMapType(HashMap.class, String.class, ImportInfoDto.class));
            }
            else
            {
                importInfoMap = new HashMap<String, ImportInfoDto>();
            }
            execContext.put(EXEC_MAP_KEY_IMPORT_INFO, importInfoMap);

            // index advances only on success and every failure path returns, so each pass either
            // moves to the next sub-task or ends the run.
            for (int index = runningSubTask.getSubTaskIndex(); index < subTaskList.length;)
            {
                // 根据子任务的类型，获取对应的子任务处理类
                SubTask subTask = subTaskMap.get(runningSubTask.getTaskType());
                if (subTask == null)
                {
                    logger.error("SubTask not found. Unsupported task type : " + runningSubTask.getTaskType());
                    return;
                }
                execContext.put(EXEC_MAP_KEY_SUB_TASK_INFO, runningSubTask);
                execContext.put(EXEC_MAP_KEY_RETRY_COUNT, exec.getRetryCount());
                // A new TaskExecBean is built on every pass so the snapshot reflects fields
                // changed by earlier passes.
                execContext.put(EXEC_MAP_KEY_EXEC_BEAN, new TaskExecBean(exec));
                SubTaskResultDto result = subTask.execute(execContext);
                // 任务执行结束时间
                now = new Date();
                if (!TaskResultEnum.SUCCESSFUL.value().equals(result.getResult()))
                {
                    // 子任务执行失败
                    exec.setLastEDatetime(now);
                    exec.setResult(TaskResultEnum.FAILED.value());
                    exec.setResultDetail(result.getResultDetail());
                    exec.setSyncStatus(OnOffEnum.OFF.value());
                    // 计算下次重试时间
                    Date nextRetryTime = caculateNextRetryTime(exec, result, now);
                    if (nextRetryTime != null)
                    {
                        // 未超过阈值，重新调度进行重试
                        if (exec.getRetryCount() == 0)
                        {
                            // 首次错误发生的时间
                            exec.setRetryInitTime(now);
                        }
                        exec.setStatus(TaskStatusEnum.RETRY.value());
                        exec.setNextRetryTime(nextRetryTime);
                        exec.setRetryInterval(result.getRetryInterval());
                        exec.setRetryCountLimit(result.getRetryCountLimit());
                        exec.setRetryDurationLimit(result.getRetryDurationLimit());
                        if (!updateTaskExecAndSendJms(exec, now))
                        {
                            return;
                        }
                        // The exec is handed back to the scheduler so this job runs again for the
                        // retry.
                        TaskHeader taskHeader = new TaskHeader(exec, false, false);
                        taskScheduler.schedule(taskHeader);
                    }
                    else
                    {
                        // 已经超过了重处理阈值，按这个子任务的执行失败了
                        exec.setStatus(TaskStatusEnum.FINISHED.value());
                        // 不会有下一次断点重处理
                        exec.setNextRetryTime(null);
                        exec.setRetryInterval(null);
                        exec.setRetryCountLimit(null);
                        exec.setRetryDurationLimit(null);
                        // Called before the exec is saved; its boolean result is ignored, and it
                        // updates the task row under its own version check.
                        checkTaskIsFinished(task, exec.getTaskVersion(), isTriggeredByRunAtOnce);
                        if (!updateTaskExecAndSendJms(exec, now))
                        {
                            return;
                        }
                    }
                    // 更新组任务日志结果
                    updateGroupTaskLogResult(exec);
                    // 输出任务执行结果
                    taskResultOutputter.outputTaskResult(task, taskId);
                    // 子任务结果未成功，结束任务执行
                    return;
                }
                // 子任务执行成功
                List<ImportInfoDto> importInfoList = result.getImportInfoList();
                // Entries are keyed by dataType followed by folderNo as text; for example,
                // dataType 2 and folderNo "07" give "207". A later entry with the same key
                // replaces the earlier one. The list must not be null.
                if (!importInfoList.isEmpty())
                {
                    for (ImportInfoDto importInfo : importInfoList)
                    {
                        importInfoMap.put(String.valueOf(importInfo.getDataType()) + importInfo.getFolderNo(), importInfo);
                    }
                    exec.setImportInfo(jsonMapper.writeValueAsString(importInfoMap));
                }
                // 如果前面子任务发生过断点重处理，那么要把参数清空，标记当前子任务执行结束，如果后面子任务出现中断也要重新设置进去
                exec.setNextRetryTime(null);
                exec.setRetryInterval(null);
                exec.setRetryCountLimit(null);
                exec.setRetryDurationLimit(null);

                index++;
                // After the last sub-task, the exec is closed as successful, using that sub-task's
                // result detail.
                if (index >= subTaskList.length)
                {
                    // 子任务已处理完，更新task_exec表
                    exec.setLastEDatetime(now);
                    exec.setStatus(TaskStatusEnum.FINISHED.value());
                    exec.setResult(TaskResultEnum.SUCCESSFUL.value());
                    exec.setResultDetail(result.getResultDetail());
                    exec.setSyncStatus(OnOffEnum.OFF.value());
                    checkTaskIsFinished(task, exec.getTaskVersion(), isTriggeredByRunAtOnce);
                    if (!updateTaskExecAndSendJms(exec, now))
                    {
                        return;
                    }
                    // 更新组任务日志结果
                    updateGroupTaskLogResult(exec);
                    // 输出任务执行结果
                    taskResultOutputter.outputTaskResult(task, taskId);
                    return;
                }
                else
                {
                    // 还有其他子任务需要执行
                    runningSubTask = subTaskList[index];
                    exec.setRunningSubTask(jsonMapper.writeValueAsString(runningSubTask));
                    exec.setRetryCount(0);
                    exec.setRetryInitTime(null);
                    exec.setSyncStatus(OnOffEnum.OFF.value());
                    if (!updateTaskExecAndSendJms(exec, now))
                    {
                        return;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Any error, including JSON parsing, is logged and swallowed, so Quartz never receives
            // a JobExecutionException and the exec keeps whatever was last saved.
            logger.error("Exception while executing group task execute job.", t);
        }
        logger.debug("END job");
    }

    /**
     * 更新任务执行结果
     * @param taskExec
     */
    private void updateGroupTaskLogResult(TaskExec taskExec)
    {
        // Copies begin and end times and the result from the exec into the log row identified by
        // taskId; a failure here is only logged and does not affect the exec.
        try
        {
            // 将此次任务执行结果更新到日志表
            GroupTaskLog log = new GroupTaskLog();
            log.setId(taskId);
            log.setbDatetime(taskExec.getLastBDatetime());
            log.seteDatetime(taskExec.getLastEDatetime());
            log.setResult(taskExec.getResult());
            log.setResultDetail(taskExec.getResultDetail());
            groupTaskLogService.updateResult(log);
        }
        catch (Exception e)
        {
            logger.error("Exception while updating group task log.", e);
        }
    }

    /**
     * 更新任务执行状态表， 如果是定时任务还需要通知其他节点刷新
     */
    private boolean updateTaskExecAndSendJms(TaskExec taskExec, Date now)
    {
        // updateWithVersion returns the number of rows changed, and exactly 1 means the stored
        // version matched. Only then, and only for scheduled tasks, is the exec broadcast over JMS
        // so other nodes refresh. Any other count returns false, and callers stop processing.
        int count = taskExecService.updateWithVersion(taskExec, now);
        if (count == 1)
        {
            if (OnOffEnum.ON.value().equals(taskExec.getTask().getIsScheduled()))
            {
                // 定时任务需要同步TaskExec到其他节点
                jmsSender.sendTaskExecUpdated(taskExec);
            }
            return true;
        }
        else
        {
            logger.info("Task exec is out of date before updating.");
            return false;
        }
    }

    /**
     * 检查定时任务是否已经结束
     */
    private boolean checkTaskIsFinished(Task task, Date taskVersion, boolean isTriggeredByRunAtOnce)
    {
        // A ONCE task is finished unless this run came from run-at-once. Otherwise BY_COUNT
        // finishes when scheduleEndCount <= execCount (for example 5 <= 5), and BY_TIME finishes
        // when no next exec time remains. A scheduled task meeting its end condition is still not
        // finished while any of its execs is in RETRY. The current exec was last saved as
        // IN_PROGRESS, so only other execs can block it.
        boolean isFinished = false;
        if (TaskTriggerTypeEnum.ONCE.value().equals(task.getTriggerType()))
        {
            // 单次触发
            if (!isTriggeredByRunAtOnce)
            {
                isFinished = true;
            }
        }
        else
        {
            // 定时触发判定结束
            if (ScheduleEndTypeEnum.BY_COUNT.value().equals(task.getScheduleEndType()) && task.getScheduleEndCount() <= task.getExecCount())
            {
                isFinished = true;
            }
            else if (ScheduleEndTypeEnum.BY_TIME.value().equals(task.getScheduleEndType()) && task.getNextExecTime() == null)
            {
                isFinished = true;
            }
            // 满足结束条件后，再检测，如果发现有重试等待的任务，那么不能算成isFinished
            if (isFinished)
            {
                CommonFilter commonFilter = new CommonFilter();
                commonFilter.addExact("task.id", task.getId());
                commonFilter.addExact("status", TaskStatusEnum.RETRY.value());
                List<TaskExec> taskExecs = taskExecService.list(commonFilter, null);
                if (!taskExecs.isEmpty())
                {
                    isFinished = false;
                }
            }
        }
        if (isFinished)
        {
            // isFinished is written under the task version; on success the local Task is updated
            // too, so the result outputter called afterwards sees it as finished.
            int count = taskService.updateIsFinished(task.getId(), taskVersion);
            if (count == 1)
            {
                // 同步更新本地task
                task.setIsFinished(OnOffEnum.ON.value());
                return true;
            }
            else
            {
                logger.info("Task is out of date before updating.");
            }
        }
        return false;
    }

    /**
     * 计算下次重试时间
     * @param exec 任务执行信息
     * @param subTaskResult 子任务执行结果
     * @param now 当前时间
     * @return 下次重试时间；null表示不再重试
     */
    private Date caculateNextRetryTime(TaskExec exec, SubTaskResultDto subTaskResult, Date now)
    {
        if (OnOffEnum.OFF.value().equals(exec.getTask().getCanRetry()))
        {
            // 不需要重试
            return null;
        }
        Integer retryInterval = subTaskResult.getRetryInterval();
        Integer retryCountLimit = subTaskResult.getRetryCountLimit();
        Integer retryDurationLimit = subTaskResult.getRetryDurationLimit();
        // 子任务未设置重处理参数，不支持重处理
        if (retryInterval == null || retryCountLimit == null || retryDurationLimit == null)
        {
            return null;
        }
        // 重试次数已达到阈值
        if (exec.getRetryCount() >= retryCountLimit)
        {
            // 已经不用进行断点重处理了，按普通失败处理，直接调用阈值策略
            doRetryThresholdStrategy(subTaskResult);
            // The count limit is checked before the duration limit; for example, retryCountLimit 3
            // with retryCount 3 stops here and the threshold strategy runs.
            return null;
        }
        // 子任务重试次数未超过阈值
        GregorianCalendar appointed = new GregorianCalendar();
        // Example: interval 10 and duration limit 30. A first failure at 12:00 has no
        // retryInitTime yet, so only the count limit applies and 12:10 is returned. A failure at
        // 12:25 gives 12:35, but the window ends at 12:00 + 30 = 12:30, which is before 12:35, so
        // null is returned and the strategy runs.
        appointed.setTime(now);
        // 下次重处理时间
        appointed.add(Calendar.MINUTE, retryInterval);
        Date nextRetryTime = appointed.getTime();

        Date retryStartTime = exec.getRetryInitTime();
        if (retryStartTime != null)
        {
            // 第一个断点重处理起始时间
            GregorianCalendar end = new GregorianCalendar();
            end.setTime(retryStartTime);
            // 最后一个重试阈值时间
            end.add(Calendar.MINUTE, retryDurationLimit);
            Date retryEndTime = end.getTime();
            if (retryEndTime.before(nextRetryTime))
            {
                // 重处理结束时间早于下次重处理时间
                // 已经不用进行断点重处理了，按普通失败处理，直接调用阈值策略
                doRetryThresholdStrategy(subTaskResult);
                return null;
            }
        }
        // 没有超过阈值，可以进行下次重处理
        return nextRetryTime;
    }

    /**
     * 执行任务执行失败时的阈值策略
     */
    private void doRetryThresholdStrategy(SubTaskResultDto subTaskResult)
    {
        // Runs once per exhausted retry, from either limit check in caculateNextRetryTime; an
        // empty key means the sub-task named no strategy.
        String key = subTaskResult.getRetryStrategyKey();
        if (StringUtils.isEmpty(key))
        {
            return;
        }
        RetryThresholdStrategy strategy = retryThresholdStrategyMap.get(key);
        strategy.operate(subTaskResult.getRetryThresholdStrategyParam());
    }

    public String getTaskId()
    {
        return taskId;
    }

    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

}
