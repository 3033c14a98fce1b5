/*
 * Spring service for TransExec entities that removes the executions of one transmission within a
 * task execution, together with the rows that point at them.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TransExec;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TransExecService extends BaseService<TransExec> {

    /**
     * 删除任务执行中某一传输的执行记录及其各秤的结果；传输日志保留，只解除与其的关联
     */
    public void delete(String taskId, String taskExecId, String transId) {
        // This subquery selects the TransExec ids by task, task execution and transmission; each
        // statement below reuses it with the same three parameters.
        String execs = " in (select e.id from TransExec e where e.task.id = :taskId and e.taskExec.id = :taskExecId"
                + " and e.taskTransmission.id = :transId)";
        // The order matters: scale results are deleted and log links cleared first, while the
        // subquery still finds the executions, and the TransExec rows go last.
        for (String statement : new String[] { "delete from TransExecScale where transExec.id" + execs,
                "update TaskTransLog set transExec = null where transExec.id" + execs, "delete from TransExec where id" + execs }) {
            entityManager.createQuery(statement).setParameter("taskId", taskId).setParameter("taskExecId", taskExecId)
                    .setParameter("transId", transId).executeUpdate();
        }
    }
}
