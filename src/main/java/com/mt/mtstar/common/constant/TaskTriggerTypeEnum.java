/*
 * Trigger type as a Short code: ONCE is 1, TIMER is 2 and FILE is 3.
 */
package com.mt.mtstar.common.constant;

/**
 * 任务触发方式：单次、定时(cron表达式)、远程文件变更
 */
public enum TaskTriggerTypeEnum {
    ONCE((short) 1), TIMER((short) 2), FILE((short) 3);

    private final Short value;

    TaskTriggerTypeEnum(Short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }
}
