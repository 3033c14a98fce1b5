/*
 * JPA entity pairing its inherited String id with a table name and nothing else.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;

/**
 * 导入的数据类型(id为DataTypeEnum的值)与其数据表
 */
@Entity
public class ImportTransType extends BaseEntity {

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
