package com.mt.mtstar.common.constant;

/**
 * 组任务日志明细的子任务类型，名称即子任务的taskType
 */
public enum GroupTaskLogSubTaskTypeEnum {
    DATABASE_BACKUP((short) 1);

    private final Short value;

    GroupTaskLogSubTaskTypeEnum(Short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }
}
