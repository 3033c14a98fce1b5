/*
 * Persisted user mapped to the users table, holding a login name exposed through a getter.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户；user是PostgreSQL的保留字，表名为users
 */
@Entity
@Table(name = "users")
public class User extends BaseEntity {

    private String loginName;

    public String getLoginName() {
        return loginName;
    }
}
