package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;

/**
 * 秤的机型，id为机型名
 */
@Entity
public class ScaleType extends BaseEntity {
}
