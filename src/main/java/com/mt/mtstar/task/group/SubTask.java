/*
 * One-method contract that a group task runs with shared context, getting back a result.
 */
package com.mt.mtstar.task.group;

import com.mt.mtstar.domain.business.SubTaskResultDto;

import java.util.Map;

/**
 * 组任务的子任务，context的键为GroupTaskExecuteJob的EXEC_MAP_KEY_*常量
 */
public interface SubTask {

    SubTaskResultDto execute(Map<String, Object> context);
}
