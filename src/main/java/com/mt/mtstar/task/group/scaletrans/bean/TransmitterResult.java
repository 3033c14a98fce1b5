/*
 * Lists the scales whose outcome is already known when a Transmitter call returns. Both lists are
 * final, start empty and are filled through their getters.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.entity.Scale;

import java.util.ArrayList;
import java.util.List;

/**
 * Transmitter调用返回时已有结果的秤；其余的秤由Poller收集
 */
public class TransmitterResult {

    private final List<Scale> successfulScaleList = new ArrayList<Scale>();

    private final List<String> failedScaleIdList = new ArrayList<String>();

    public List<Scale> getSuccessfulScaleList() {
        return successfulScaleList;
    }

    public List<String> getFailedScaleIdList() {
        return failedScaleIdList;
    }
}
