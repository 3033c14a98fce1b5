/*
 * Builds GroupTaskLogDetail entities that mark a subtask's start or end. Both go through
 * createDetail, which links the detail to a new GroupTaskLog holding only the taskExecId as its id
 * and flags it as not an operation log.
 */
package com.mt.mtstar.domain.business;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;

import java.util.Date;

/**
 * 子任务开始、结束时的组任务日志明细；日志的id即taskExecId
 */
public class GroupTaskLogDetailBuilder {

    public static GroupTaskLogDetail createStartDetail(String taskExecId, GroupTaskLogSubTaskTypeEnum subTaskType, Date logDatetime) {
        // Start details set isSubtaskStart to ON (1) and leave the result fields unset.
        return createDetail(taskExecId, subTaskType, logDatetime, OnOffEnum.ON.value());
    }

    public static GroupTaskLogDetail createEndDetail(String taskExecId, GroupTaskLogSubTaskTypeEnum subTaskType, Date logDatetime,
            Short result, Integer resultDetail) {
        // End details set isSubtaskStart to OFF (0). result and resultDetail are a Short and an
        // Integer, the types of TaskResultEnum and TaskResultDetailEnum values.
        GroupTaskLogDetail detail = createDetail(taskExecId, subTaskType, logDatetime, OnOffEnum.OFF.value());
        detail.setResult(result);
        detail.setResultDetail(resultDetail);
        return detail;
    }

    private static GroupTaskLogDetail createDetail(String taskExecId, GroupTaskLogSubTaskTypeEnum subTaskType, Date logDatetime,
            Short isSubtaskStart) {
        GroupTaskLog groupTaskLog = new GroupTaskLog();
        groupTaskLog.setId(taskExecId);
        GroupTaskLogDetail detail = new GroupTaskLogDetail();
        detail.setGroupTaskLog(groupTaskLog);
        detail.setIsOpLog(OnOffEnum.OFF.value());
        // The enum's code is stored; for example, SEND_SCALE becomes 7.
        detail.setSubtaskType(subTaskType.value());
        detail.setLogDatetime(logDatetime);
        detail.setIsSubtaskStart(isSubtaskStart);
        return detail;
    }
}
