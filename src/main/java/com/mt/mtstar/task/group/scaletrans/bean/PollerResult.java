package com.mt.mtstar.task.group.scaletrans.bean;

/**
 * 一次轮询时成功的秤，及未成功(失败或尚无结果)的秤的id
 */
public class PollerResult extends TransmitterResult {
}
