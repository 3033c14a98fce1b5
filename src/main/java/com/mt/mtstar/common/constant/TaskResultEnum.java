/*
 * Task outcome as a Short code: SUCCESSFUL is 1 and FAILED is 2.
 */
package com.mt.mtstar.common.constant;

public enum TaskResultEnum {
    SUCCESSFUL((short) 1), FAILED((short) 2);

    private final Short value;

    TaskResultEnum(Short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }
}
