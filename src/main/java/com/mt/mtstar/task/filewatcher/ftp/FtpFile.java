/*
 * Wraps an Apache Commons Net FTPFile as an rdp4j FileElement, so FTP listings can be polled for
 * changes.
 */
package com.mt.mtstar.task.filewatcher.ftp;

import com.github.drapostolos.rdp4j.spi.FileElement;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 被监控的Ftp文件
 */
public class FtpFile implements FileElement {

    private final FTPFile ftpFile;

    public FtpFile(FTPFile ftpFile) {
        this.ftpFile = ftpFile;
    }

    @Override
    public long lastModified() {
        // The time comes from the FTP listing's timestamp, as epoch milliseconds; its precision is
        // only what the server's listing reports.
        return ftpFile.getTimestamp().getTimeInMillis();
    }

    @Override
    public boolean isDirectory() {
        return ftpFile.isDirectory();
    }

    @Override
    public String getName() {
        return ftpFile.getName();
    }
}
