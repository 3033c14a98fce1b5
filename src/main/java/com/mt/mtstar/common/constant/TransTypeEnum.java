/*
 * Scale transfer types as Integer codes: SEND is 1, DELETE is 2 and RETRIEVE is 3.
 */
package com.mt.mtstar.common.constant;

/**
 * 与秤之间的传输方式：下发、删除、回收
 */
public enum TransTypeEnum {
    SEND(1), DELETE(2), RETRIEVE(3);

    private final Integer value;

    TransTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
