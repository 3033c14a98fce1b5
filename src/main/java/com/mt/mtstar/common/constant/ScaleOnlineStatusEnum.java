/*
 * Scale online status as a Short code; only ONLINE, with code 1, is defined.
 */
package com.mt.mtstar.common.constant;

public enum ScaleOnlineStatusEnum {
    ONLINE((short) 1);

    private final Short value;

    ScaleOnlineStatusEnum(Short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }
}
