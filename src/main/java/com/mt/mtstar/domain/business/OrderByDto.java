/*
 * Sort order on one property, fixed at construction.
 */
package com.mt.mtstar.domain.business;

public class OrderByDto {

    private String property;

    private boolean isDesc;

    /**
     * The single-argument form sorts ascending.
     */
    public OrderByDto(String property) {
        this(property, false);
    }

    public OrderByDto(String property, boolean isDesc) {
        this.property = property;
        this.isDesc = isDesc;
    }

    public String getProperty() {
        return property;
    }

    public boolean isDesc() {
        return isDesc;
    }
}
