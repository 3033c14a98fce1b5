/*
 * Keeps process-wide version and orgCode strings in one eagerly built instance; both stay null
 * until their setters run.
 */
package com.mt.mtstar.domain.business;

/**
 * 系统配置(单例)，启动时由applicationContext.xml从config.properties填充
 */
public class SystemConfigSettings {

    /**
     * Built when the class loads, so every getInstance call returns this one object.
     */
    private static final SystemConfigSettings INSTANCE = new SystemConfigSettings();

    private String version;

    private String orgCode;

    /**
     * Private, so no second instance can be made.
     */
    private SystemConfigSettings() {
    }

    public static SystemConfigSettings getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
