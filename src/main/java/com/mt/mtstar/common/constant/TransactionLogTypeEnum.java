/*
 * Kinds of e-receipt records as Integer codes 1 to 5: details and subtotal, each with a VAT
 * variant, plus subtotal payment.
 */
package com.mt.mtstar.common.constant;

/**
 * 电子小票记录的种类
 */
public enum TransactionLogTypeEnum {
    DETAILS(1), DETAILS_VAT(2), SUBTOTAL(3), SUBTOTAL_VAT(4), SUBTOTAL_PAYMENT(5);

    private final Integer value;

    TransactionLogTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
