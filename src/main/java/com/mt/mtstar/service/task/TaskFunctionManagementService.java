/*
 * Spring service giving TaskFunctionManagement entities the inherited BaseService operations and
 * adding nothing.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskFunctionManagement;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskFunctionManagementService extends BaseService<TaskFunctionManagement> {
}
