/*
 * Spring service giving TaskExport entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskExport;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskExportService extends BaseService<TaskExport> {
}
