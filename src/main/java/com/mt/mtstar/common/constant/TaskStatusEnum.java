/*
 * Task status as a Short code, numbered 0 to 3 from WAITING through IN_PROGRESS and RETRY to
 * FINISHED.
 */
package com.mt.mtstar.common.constant;

public enum TaskStatusEnum {
    WAITING((short) 0), IN_PROGRESS((short) 1), RETRY((short) 2), FINISHED((short) 3);

    private final Short value;

    TaskStatusEnum(Short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }
}
