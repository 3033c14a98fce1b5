/*
 * Spring service giving TaskTransLogDetail entities the inherited BaseService operations and
 * adding nothing.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class TaskTransLogDetailService extends BaseService<TaskTransLogDetail> {
}
