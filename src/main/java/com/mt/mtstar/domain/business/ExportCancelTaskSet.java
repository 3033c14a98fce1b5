/*
 * Process-wide synchronized set of cancelled export task ids. Any thread can mark or check an id,
 * which stays until tryRemove, and removing an absent id does nothing.
 */
package com.mt.mtstar.domain.business;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 被取消的导出任务的id
 */
public class ExportCancelTaskSet {

    private static final Set<String> TASK_IDS = Collections.synchronizedSet(new HashSet<String>());

    public static void add(String taskId) {
        TASK_IDS.add(taskId);
    }

    public static boolean isCancelled(String taskId) {
        return TASK_IDS.contains(taskId);
    }

    public static void tryRemove(String taskId) {
        TASK_IDS.remove(taskId);
    }
}
