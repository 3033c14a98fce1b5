/*
 * Answers false for every log id, so callers never wait here; setTransStatusBean only stores the
 * bean it is given.
 */
package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.domain.jms.TransStatusBean;

import org.springframework.stereotype.Component;

/**
 * 回收PSK键名时等待PLU传输结束，并接管其最终状态；本程序不进行键名回收，故没有等待中的日志
 */
@Component
public class PskKeyNameRetriever {

    private TransStatusBean transStatusBean;

    public boolean isWaitingForPlus(String logId) {
        return false;
    }

    public void setTransStatusBean(TransStatusBean transStatusBean) {
        this.transStatusBean = transStatusBean;
    }
}
