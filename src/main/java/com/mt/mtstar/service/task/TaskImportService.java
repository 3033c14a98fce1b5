/*
 * Spring service giving TaskImport entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskImportService extends BaseService<TaskImport> {
}
