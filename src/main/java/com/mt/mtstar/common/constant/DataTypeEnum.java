/*
 * Data types, each with a string code. PLU and ET also carry the scale XML element name, but
 * PASSWORD has none, so its scaleKeyType() returns null.
 */
package com.mt.mtstar.common.constant;

/**
 * 数据类型；scaleKeyType为秤数据XML中的元素名，也是解析后文件名的前缀
 */
public enum DataTypeEnum {
    PLU("1", "Item"), ET("2", "ExtraText"), PASSWORD("3", null);

    private final String value;

    private final String scaleKeyType;

    DataTypeEnum(String value, String scaleKeyType) {
        this.value = value;
        this.scaleKeyType = scaleKeyType;
    }

    public String value() {
        return value;
    }

    public String scaleKeyType() {
        return scaleKeyType;
    }
}
