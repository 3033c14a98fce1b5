/*
 * Spring component that reloads a task execution and publishes it over JMS.
 */
package com.mt.mtstar.task.group;

import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.service.task.TaskExecService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 输出组任务执行结果：执行状态连同任务是否已结束
 */
@Component
public class TaskResultOutputter {

    @Resource
    private TaskExecService taskExecService;

    @Resource
    private JmsSender jmsSender;

    public void outputTaskResult(Task task, String taskExecId) {
        // The execution state is read from the store by id, but isFinished comes from the given
        // task, so callers must set that flag on the Task first.
        TaskExecBean bean = new TaskExecBean(taskExecService.find(taskExecId));
        bean.setIsFinished(task.getIsFinished());
        jmsSender.sendTaskExecUpdated(bean);
    }
}
