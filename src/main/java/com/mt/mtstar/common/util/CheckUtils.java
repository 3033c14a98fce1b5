/*
 * Null-tolerant helpers. Object-to-string and Integer fallbacks default to "" and 0, and
 * string-to-Integer parsing returns null instead of throwing.
 */
package com.mt.mtstar.common.util;

/**
 * 空值及类型转换的检查
 */
public class CheckUtils {

    public static String checkObjectToString(Object value) {
        return checkObjectToString(value, "");
    }

    public static String checkObjectToString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * @return 不是整数时为null
     */
    public static Integer checkStringToInteger(String value) {
        try {
            // A null value fails at trim() and also lands in the catch. So " 42 " gives 42, while
            // null, "" and "4.2" give null.
            return Integer.valueOf(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static Integer checkInteger(Integer value) {
        return checkInteger(value, 0);
    }

    public static Integer checkInteger(Integer value, Integer defaultValue) {
        return value == null ? defaultValue : value;
    }
}
