/*
 * Supported operating systems; each carries its own name as its string value.
 */
package com.mt.mtstar.common.constant;

public enum OperatingSystemEnum {
    WINDOWS("WINDOWS"), LINUX("LINUX");

    private final String value;

    OperatingSystemEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
