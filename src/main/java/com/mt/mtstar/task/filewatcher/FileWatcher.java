/*
 * Contract for starting and stopping a watcher and reading its file version.
 */
package com.mt.mtstar.task.filewatcher;

import java.util.Date;

/**
 * 文件监控器
 */
public interface FileWatcher {

    void start();

    void stop();

    Date getFileVersion();
}
