/*
 * Spring service for TaskExec entities that adds an update guarded by the stored modification
 * time.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.service.BaseService;

import java.util.Date;

import javax.persistence.LockModeType;

import org.springframework.stereotype.Service;

@Service
public class TaskExecService extends BaseService<TaskExec> {

    /**
     * 乐观锁更新：库中的mDatetime仍等于读取时的值才更新，更新后mDatetime为now
     * @return 更新件数
     */
    public int updateWithVersion(TaskExec exec, Date now) {
        // The stored row is read under a pessimistic write lock, held until the transaction ends,
        // so concurrent callers for the same id run one after another.
        TaskExec stored = entityManager.find(TaskExec.class, exec.getId(), LockModeType.PESSIMISTIC_WRITE);
        // Times compare as milliseconds; a missing row, or a null time on either side, counts as a
        // conflict, and nothing is written.
        if (stored == null || stored.getmDatetime() == null || exec.getmDatetime() == null
                || stored.getmDatetime().getTime() != exec.getmDatetime().getTime()) {
            return 0;
        }
        // The new time is set on the caller's own object, so the caller can pass it as the version
        // for its next update.
        exec.setmDatetime(now);
        entityManager.merge(exec);
        return 1;
    }
}
