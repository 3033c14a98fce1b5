/*
 * On/off flag stored as a Short: ON is 1 and OFF is 0.
 */
package com.mt.mtstar.common.constant;

public enum OnOffEnum {
    ON((short) 1), OFF((short) 0);

    private final Short value;

    OnOffEnum(Short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }
}
