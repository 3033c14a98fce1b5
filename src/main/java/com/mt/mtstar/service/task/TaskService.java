/*
 * Spring service for Task entities that adds two JPQL bulk updates: one marks a task finished only
 * while its mDatetime still matches, and the other counts an execution and stores the next run
 * time.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.service.BaseService;

import java.util.Date;

import org.springframework.stereotype.Service;

@Service
public class TaskService extends BaseService<Task> {

    /**
     * 任务版本(mDatetime)未变时设为已结束
     * @return 更新件数
     */
    public int updateIsFinished(String id, Date taskVersion) {
        // Returns 0 when another writer has changed mDatetime since the caller read taskVersion,
        // so the caller can tell the mark was skipped.
        return entityManager.createQuery("update Task set isFinished = :isFinished where id = :id and mDatetime = :version")
                .setParameter("isFinished", OnOffEnum.ON.value())
                .setParameter("id", id)
                .setParameter("version", taskVersion)
                .executeUpdate();
    }

    /**
     * 记录一次执行：执行次数加1，并保存下次执行时间
     */
    public int countExec(String id, Date nextExecTime) {
        // coalesce makes a null execCount start at 1 instead of staying null; the increment is
        // computed in the database, not from a value read earlier.
        return entityManager.createQuery("update Task set execCount = coalesce(execCount, 0) + 1, nextExecTime = :next where id = :id")
                .setParameter("next", nextExecTime)
                .setParameter("id", id)
                .executeUpdate();
    }
}
