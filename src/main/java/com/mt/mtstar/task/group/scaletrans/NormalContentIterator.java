/*
 * Walks the list in order and ignores the previous result. Example with three contents: first
 * gives index 0, next gives 1 and then 2, and the following call returns null because position + 1
 * reaches 3.
 */
package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.domain.business.ContentInfoDto;

import java.util.List;

/**
 * 按列表顺序传输各内容，并从0开始编号；已没有目标秤时结束
 */
public class NormalContentIterator implements ContentIterator {

    private final List<ContentInfoDto> contentList;

    private int position;

    public NormalContentIterator(List<ContentInfoDto> contentList) {
        // Numbers the caller's DTOs in place, so each index equals its list position.
        this.contentList = contentList;
        for (int i = 0; i < contentList.size(); i++) {
            contentList.get(i).setIndex(i);
        }
    }

    @Override
    public ContentInfoDto first() {
        position = 0;
        return contentList.isEmpty() ? null : contentList.get(0);
    }

    @Override
    public ContentInfoDto next(Short result, boolean emptyTargetScales) {
        // A content with no target scale ends the walk at once, whatever is left.
        if (emptyTargetScales || position + 1 >= contentList.size()) {
            return null;
        }
        return contentList.get(++position);
    }
}
