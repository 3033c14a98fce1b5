/*
 * Describes one filter field, and its static parseValue converts text to a typed object. Numbers
 * and dates are trimmed first, while other types come back unchanged.
 */
package com.mt.mtstar.domain.business;

import java.text.SimpleDateFormat;

import org.slf4j.Logger;

/**
 * 一个字段的筛选条件：value(按valueMatchMode匹配)，或from至to的范围
 */
public class FilterFieldInfoDto {

    /**
     * valueMatchMode为此值时按部分一致匹配，否则为等于
     */
    public static final String MATCH_MODE_LIKE = "LIKE";

    private String fieldName;

    private String valueType;

    private String valueMatchMode;

    /**
     * value, from and to are plain Objects, so each holds whatever parseValue or a caller stored,
     * null included.
     */
    private Object value;

    private Object from;

    private Object to;

    /**
     * 按valueType(Integer、Short、Double、Date(yyyy-MM-dd HH:mm:ss)，其他为字符串)转换；空值为null
     * @param throwOnError 为false时转换失败记录日志并返回null
     */
    public static Object parseValue(String value, String valueType, boolean throwOnError, Logger logger) {
        // Null and "" give null whatever the type. A blank such as " " still reaches the
        // conversion and fails for numeric and date types.
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            if ("Integer".equals(valueType)) {
                // For example, " 42 " gives 42, while "70000" as a Short is out of range and goes
                // to the catch.
                return Integer.valueOf(value.trim());
            } else if ("Short".equals(valueType)) {
                return Short.valueOf(value.trim());
            } else if ("Double".equals(valueType)) {
                return Double.valueOf(value.trim());
            } else if ("Date".equals(valueType)) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.trim());
            }
            // A null or unknown valueType returns the original string without trimming.
            return value;
        } catch (Exception e) {
            if (throwOnError) {
                // The original text becomes the message, with the parse error as the cause.
                throw new IllegalArgumentException(value, e);
            }
            // logger is used only here, when throwOnError is false.
            logger.warn("Invalid {} value: {}", valueType, value);
            return null;
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueMatchMode() {
        return valueMatchMode;
    }

    public void setValueMatchMode(String valueMatchMode) {
        this.valueMatchMode = valueMatchMode;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getFrom() {
        return from;
    }

    public void setFrom(Object from) {
        this.from = from;
    }

    public Object getTo() {
        return to;
    }

    public void setTo(Object to) {
        this.to = to;
    }
}
