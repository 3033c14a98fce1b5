/*
 * Spring service giving TaskReport entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskReport;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskReportService extends BaseService<TaskReport> {
}
