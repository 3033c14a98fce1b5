/*
 * Spring service for GroupTaskLog entities that adds one bulk update, which writes the times and
 * result of an execution by id.
 */
package com.mt.mtstar.service.log;

import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class GroupTaskLogService extends BaseService<GroupTaskLog> {

    /**
     * 保存一次执行的开始、结束时间及结果
     */
    public int updateResult(GroupTaskLog log) {
        // A JPQL bulk update skips the persistence context, so a GroupTaskLog already loaded there
        // keeps its old values; the result is 0 when no row has the id.
        return entityManager.createQuery("update GroupTaskLog set bDatetime = :b, eDatetime = :e, result = :result, resultDetail = :detail where id = :id")
                .setParameter("b", log.getbDatetime())
                .setParameter("e", log.geteDatetime())
                .setParameter("result", log.getResult())
                .setParameter("detail", log.getResultDetail())
                .setParameter("id", log.getId())
                .executeUpdate();
    }
}
