/*
 * How a scheduled task ends, as a Short code: BY_COUNT is 1 and BY_TIME is 2.
 */
package com.mt.mtstar.common.constant;

/**
 * 定时任务的结束方式
 */
public enum ScheduleEndTypeEnum {
    BY_COUNT((short) 1), BY_TIME((short) 2);

    private final Short value;

    ScheduleEndTypeEnum(Short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }
}
