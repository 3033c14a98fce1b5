/*
 * Spring service giving TaskDatabaseBackup entities the inherited BaseService operations and
 * adding nothing.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskDatabaseBackup;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskDatabaseBackupService extends BaseService<TaskDatabaseBackup> {
}
