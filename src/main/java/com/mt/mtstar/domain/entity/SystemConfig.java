/*
 * JPA entity holding one String value per inherited id, so each row is a single key-value pair
 * looked up by id.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;

/**
 * 系统设定：id为设定名(如_LOCALE)
 */
@Entity
public class SystemConfig extends BaseEntity {

    private String configValue;

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
