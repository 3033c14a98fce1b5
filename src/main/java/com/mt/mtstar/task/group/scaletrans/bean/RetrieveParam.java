/*
 * Carries the content and the clear flag for a retrieve; both fields are only written here,
 * through setters.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;

/**
 * 回收时交给Poller的内容及是否清除
 */
public class RetrieveParam {

    private ContentInfoDto currentContent;

    private Short isClear;

    public void setCurrentContent(ContentInfoDto currentContent) {
        this.currentContent = currentContent;
    }

    public void setIsClear(Short isClear) {
        this.isClear = isClear;
    }
}
