/*
 * Reports which scales succeeded with one content and which content comes next, so the caller can
 * aim the next content only at those scales.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.Scale;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个内容传输后成功的秤(下一内容的目标)及下一内容
 */
public class TransmissionResult {

    /**
     * Starts as an empty list, so a fresh result returns no successes rather than null.
     */
    private List<Scale> successfulScaleList = new ArrayList<Scale>();

    private ContentInfoDto nextContent;

    public List<Scale> getSuccessfulScaleList() {
        return successfulScaleList;
    }

    public void setSuccessfulScaleList(List<Scale> successfulScaleList) {
        this.successfulScaleList = successfulScaleList;
    }

    public ContentInfoDto getNextContent() {
        return nextContent;
    }

    public void setNextContent(ContentInfoDto nextContent) {
        this.nextContent = nextContent;
    }
}
