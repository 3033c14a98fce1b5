/*
 * Spring service for TaskTransmission entities whose create first swaps the attached Task for the
 * stored one.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskTransmissionService extends BaseService<TaskTransmission> {

    /**
     * 关联的task换为库中的任务，保存后调用方可读到任务的设定(isScheduled、creator)
     */
    @Override
    public void create(TaskTransmission trans) {
        // The given task must carry an id; when no Task has that id, find returns null, and null
        // is what gets attached.
        trans.setTask(entityManager.find(Task.class, trans.getTask().getId()));
        super.create(trans);
    }
}
