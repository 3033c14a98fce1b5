/*
 * Price units, by weight (KGM) or by piece (PCS); each carries its own name as its string value.
 */
package com.mt.mtstar.common.constant;

/**
 * 价格单位：按重量(KGM)、按件(PCS)
 */
public enum MeasureUnitEnum {
    KGM("KGM"), PCS("PCS");

    private final String value;

    MeasureUnitEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
