/*
 * Spring service giving TaskScaleReportExport entities the inherited BaseService operations and
 * adding nothing.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskScaleReportExport;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskScaleReportExportService extends BaseService<TaskScaleReportExport> {
}
