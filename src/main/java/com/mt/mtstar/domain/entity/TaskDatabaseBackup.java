/*
 * JPA entity that adds no fields of its own; its id and destination columns all come from
 * DestinationEntity.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;

@Entity
public class TaskDatabaseBackup extends DestinationEntity {
}
