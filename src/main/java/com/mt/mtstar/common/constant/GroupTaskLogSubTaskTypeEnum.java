/*
 * Subtask types of a group task log detail, coded as Shorts 1 to 10 in declaration order.
 * GroupTaskLogDetailBuilder stores value() as the detail's subtask type.
 */
package com.mt.mtstar.common.constant;

/**
 * 组任务日志明细的子任务类型，名称即子任务的taskType
 */
public enum GroupTaskLogSubTaskTypeEnum {
    DATABASE_BACKUP((short) 1), IMPORT((short) 2), EXPORT((short) 3), REPORT_EXPORT((short) 4), SCALE_REPORT_EXPORT((short) 5),
    FUNCTION_MANAGEMENT((short) 6), SEND_SCALE((short) 7), CLEAR_SEND_SCALE((short) 8), RETRIEVE_SCALE((short) 9), DELETE_SCALE((short) 10);

    private final Short value;

    GroupTaskLogSubTaskTypeEnum(Short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }
}
