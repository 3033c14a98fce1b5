/*
 * Read-only view of one function management entry: its fields have getters but no setters.
 */
package com.mt.mtstar.domain.business;

/**
 * 功能管理设定中的一项：功能代码及是否启用
 */
public class FunctionManagementContentInfoDto {

    private String functionCode;

    private Short isEnabled;

    public String getFunctionCode() {
        return functionCode;
    }

    public Short getIsEnabled() {
        return isEnabled;
    }
}
