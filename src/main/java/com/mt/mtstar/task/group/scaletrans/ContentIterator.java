package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.domain.business.ContentInfoDto;

/**
 * 决定依次传输的内容；返回null表示结束
 */
public interface ContentIterator {

    ContentInfoDto first();

    /**
     * @param result 上一内容传输的结果
     * @param emptyTargetScales 上一内容是否没有目标秤
     */
    ContentInfoDto next(Short result, boolean emptyTargetScales);
}
