/*
 * Contract for one kind of data: send, delete and retrieve take a TransmitterParam and return a
 * TransmitterResult, while preSend and postSend take a scale list and return nothing.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterResult;

import java.util.List;

/**
 * 一种数据类型与秤之间的传输；各秤的结果记入日志明细，由Poller收集
 */
public interface Transmitter {

    void preSend(List<Scale> targetScaleList);

    TransmitterResult send(TransmitterParam param) throws Exception;

    void postSend(List<Scale> successfulScaleList);

    TransmitterResult delete(TransmitterParam param) throws Exception;

    TransmitterResult retrieve(TransmitterParam param) throws Exception;
}
