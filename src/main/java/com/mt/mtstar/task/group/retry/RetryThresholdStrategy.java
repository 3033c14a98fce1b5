/*
 * Single callback that receives its inputs as a map keyed by name.
 */
package com.mt.mtstar.task.group.retry;

import java.util.Map;

/**
 * 超过重处理阈值时执行的策略
 */
public interface RetryThresholdStrategy {

    void operate(Map<String, Object> param);
}
