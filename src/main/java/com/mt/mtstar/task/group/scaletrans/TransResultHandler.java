/*
 * Marks a transmission log and the listed scales' log details as failed, with one shared end time
 * and result detail. Ids that have no detail in the map are skipped. Each detail is changed while
 * holding its own monitor, the same lock PollerImpl and PasswordTransmitter take on a detail, so a
 * poll never sees a half-written detail.
 */
package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TransResultHandler {

    /**
     * 将日志及指定的秤(logDetailMap的键为秤的id)记为失败
     */
    public static void fail(TaskTransLog log, Map<String, TaskTransLogDetail> logDetailMap, List<String> failedScaleIdList,
            Integer resultDetail) {
        Date now = new Date();
        for (String scaleId : failedScaleIdList) {
            TaskTransLogDetail detail = logDetailMap.get(scaleId);
            if (detail != null) {
                synchronized (detail) {
                    detail.seteDatetime(now);
                    detail.setResult(TaskResultEnum.FAILED.value());
                    detail.setResultDetail(resultDetail);
                }
            }
        }
        log.seteDatetime(now);
        log.setResult(TaskResultEnum.FAILED.value());
        log.setResultDetail(resultDetail);
    }
}
