/*
 * Sync status as an Integer code; only UNSYNCHRONIZED, with code 0, is defined.
 */
package com.mt.mtstar.common.constant;

public enum SyncStatusEnum {
    UNSYNCHRONIZED(0);

    private final Integer value;

    SyncStatusEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
