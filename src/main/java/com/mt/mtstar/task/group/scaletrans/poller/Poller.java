/*
 * Defines one query step that reads per-scale results and returns their current split.
 */
package com.mt.mtstar.task.group.scaletrans.poller;

import com.mt.mtstar.task.group.scaletrans.bean.PollerParam;
import com.mt.mtstar.task.group.scaletrans.bean.PollerResult;

/**
 * 收集各秤的传输结果；所有秤都有结果时设定日志的结果
 */
public interface Poller {

    PollerResult query(PollerParam param);
}
