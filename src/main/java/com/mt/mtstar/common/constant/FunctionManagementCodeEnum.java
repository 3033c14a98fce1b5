/*
 * Function codes for function management; the single constant CODE has the string value "CODE".
 */
package com.mt.mtstar.common.constant;

/**
 * 功能管理的功能代码
 */
public enum FunctionManagementCodeEnum {
    CODE("CODE");

    private final String value;

    FunctionManagementCodeEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
