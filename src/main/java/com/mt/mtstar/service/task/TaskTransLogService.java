/*
 * Spring service giving TaskTransLog entities the inherited BaseService operations and adding
 * nothing.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskTransLogService extends BaseService<TaskTransLog> {
}
