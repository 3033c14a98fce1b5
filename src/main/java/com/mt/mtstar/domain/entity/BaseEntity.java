/*
 * JPA mapped superclass that gives every entity extending it a String primary key; it has no table
 * of its own.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 实体共通的字符串主键，新建时未设置则由BaseService赋予UUID
 */
@MappedSuperclass
public abstract class BaseEntity {

    /**
     * No generator annotation, so the id must be assigned before the entity is persisted.
     */
    @Id
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
