/*
 * JPA entity for one report field's metadata: its field name, caption key and a Short
 * list-visibility flag, keyed by the inherited id.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;

/**
 * 报表字段：id为“模版种类.字段名”，captionName为表头的消息键
 */
@Entity
public class DataFields extends BaseEntity {

    private String fieldName;

    private String captionName;

    /**
     * Short rather than boolean, so it can also be null.
     */
    private Short isListVisible;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCaptionName() {
        return captionName;
    }

    public void setCaptionName(String captionName) {
        this.captionName = captionName;
    }

    public Short getIsListVisible() {
        return isListVisible;
    }

    public void setIsListVisible(Short isListVisible) {
        this.isListVisible = isListVisible;
    }
}
