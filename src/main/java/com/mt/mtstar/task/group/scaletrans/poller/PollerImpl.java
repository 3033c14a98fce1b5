/*
 * Turns the results that transmitters record in log details into a PollerResult and a percentage.
 * It keeps no state of its own and leaves progress in the PollerParam between calls.
 */
package com.mt.mtstar.task.group.scaletrans.poller;

import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.task.group.scaletrans.bean.PollerParam;
import com.mt.mtstar.task.group.scaletrans.bean.PollerResult;

import java.util.Date;

import org.springframework.stereotype.Component;

/**
 * 从日志明细读取Transmitter记下的各秤结果：进度为已有结果的秤的百分比；全部有结果时，有失败的秤则日志失败，
 * 结果详细取失败秤的
 */
@Component
public class PollerImpl implements Poller {

    @Override
    public PollerResult query(PollerParam param) {
        PollerResult result = new PollerResult();
        int finished = 0;
        Integer failedDetail = null;
        for (TaskTransLogDetail detail : param.getLogDetailMap().values()) {
            // Takes the same lock the writers of a detail hold, so result and resultDetail are
            // read as a pair.
            synchronized (detail) {
                if (detail.getResult() == null) {
                    result.getFailedScaleIdList().add(detail.getScale().getId());
                    continue;
                }
                finished++;
                if (TaskResultEnum.SUCCESSFUL.value().equals(detail.getResult())) {
                    result.getSuccessfulScaleList().add(detail.getScale());
                } else {
                    result.getFailedScaleIdList().add(detail.getScale().getId());
                    // The last failed detail in iteration order supplies the log's result detail.
                    failedDetail = detail.getResultDetail();
                }
            }
        }
        int total = param.getLogDetailMap().size();
        // Integer division truncates: 3 finished of 5 gives 60, and 1 of 3 gives 33.
        int progress = finished * 100 / total;
        param.setProgressChanged(progress != param.getProgress());
        param.setProgress(progress);
        // At this point no result is missing, so an empty failed list means every scale succeeded.
        if (finished == total) {
            TaskTransLog log = param.getLog();
            log.seteDatetime(new Date());
            log.setResult(result.getFailedScaleIdList().isEmpty() ? TaskResultEnum.SUCCESSFUL.value() : TaskResultEnum.FAILED.value());
            log.setResultDetail(failedDetail);
        }
        return result;
    }
}
