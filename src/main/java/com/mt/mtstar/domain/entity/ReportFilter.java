/*
 * JPA entity for one filter condition of a ReportScript: the field name and its type, a search
 * method, a filterType code, and either a single dataValue or a dataValueFrom/dataValueTo pair.
 * Every value is a String whatever fieldType says, and this class does not check that only the
 * fields matching filterType are filled.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 报表模版的筛选条件：filterType为1时等于(或按searchMethod匹配)dataValue，为2时在dataValueFrom至dataValueTo之间
 */
@Entity
public class ReportFilter extends BaseEntity {

    /**
     * Many filters can point at one ReportScript; the script holds no list of them.
     */
    @ManyToOne
    private ReportScript reportScript;

    private String fieldName;

    /**
     * Free-form String; nothing here limits it to known types.
     */
    private String fieldType;

    private String searchMethod;

    /**
     * Integer wrapper, so it may be null; setting it does not clear either set of value fields.
     */
    private Integer filterType;

    private String dataValue;

    /**
     * Lower bound paired with dataValueTo; both are stored as text.
     */
    private String dataValueFrom;

    private String dataValueTo;

    public ReportScript getReportScript() {
        return reportScript;
    }

    public void setReportScript(ReportScript reportScript) {
        this.reportScript = reportScript;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getSearchMethod() {
        return searchMethod;
    }

    public void setSearchMethod(String searchMethod) {
        this.searchMethod = searchMethod;
    }

    public Integer getFilterType() {
        return filterType;
    }

    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public String getDataValueFrom() {
        return dataValueFrom;
    }

    public void setDataValueFrom(String dataValueFrom) {
        this.dataValueFrom = dataValueFrom;
    }

    public String getDataValueTo() {
        return dataValueTo;
    }

    public void setDataValueTo(String dataValueTo) {
        this.dataValueTo = dataValueTo;
    }
}
