/*
 * JPA entity with one text column of content info beside the inherited id.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 功能管理子任务的设定：FunctionManagementContentInfoDto的JSON数组
 */
@Entity
public class TaskFunctionManagement extends BaseEntity {

    /**
     * Only a getter exists, so JPA fills the value through field access when loading, and nothing
     * can set it through this class.
     */
    @Column(columnDefinition = "text")
    private String contentInfo;

    public String getContentInfo() {
        return contentInfo;
    }
}
