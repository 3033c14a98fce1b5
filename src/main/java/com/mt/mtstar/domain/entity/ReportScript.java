/*
 * JPA entity for a report template: its name and type, the chosen field names in one String,
 * filterType and scriptTimeType codes, and a startTime/endTime pair. The entity keeps all the time
 * settings side by side and enforces no choice between them.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Entity;

/**
 * 报表模版：字段(逗号分隔)；filterType为1时按scriptTimeType(TimeRangeEnum)自动决定时间范围，否则为startTime至endTime
 */
@Entity
public class ReportScript extends BaseEntity {

    private String scriptName;

    private String scriptType;

    /**
     * One String column; this class never splits it.
     */
    private String fieldNames;

    private Integer filterType;

    /**
     * Integer code, so it may be null; nothing here ties it to startTime or endTime.
     */
    private Integer scriptTimeType;

    private Date startTime;

    private Date endTime;

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getScriptType() {
        return scriptType;
    }

    public void setScriptType(String scriptType) {
        this.scriptType = scriptType;
    }

    public String getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(String fieldNames) {
        this.fieldNames = fieldNames;
    }

    public Integer getFilterType() {
        return filterType;
    }

    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }

    public Integer getScriptTimeType() {
        return scriptTimeType;
    }

    public void setScriptTimeType(Integer scriptTimeType) {
        this.scriptTimeType = scriptTimeType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
