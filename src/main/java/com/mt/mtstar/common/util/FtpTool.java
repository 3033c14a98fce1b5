/*
 * Each instance owns one FTPClient. connect sets timeouts, opens the session, logs in and picks
 * the data mode and binary transfers; download and getFtpFile then reuse that session until
 * disconnect. Every failure is logged and returned as false or null, not thrown.
 */
package com.mt.mtstar.common.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ftp连接、文件查找、下载(commons-net)；remoteTransMode为1时使用主动模式，否则被动模式
 */
public class FtpTool {

    private static final Logger logger = LoggerFactory.getLogger(FtpTool.class);

    private final FTPClient ftpClient = new FTPClient();

    public boolean connect(String host, Integer port, String userName, String password, Integer remoteTransMode) {
        try {
            // Timeouts are 10 s to connect and 30 s for control-socket reads, and data transfers
            // also time out after 30 s.
            ftpClient.setConnectTimeout(10000);
            ftpClient.setDefaultTimeout(30000);
            ftpClient.setDataTimeout(Duration.ofSeconds(30));
            // A null port falls back to FTP.DEFAULT_PORT, 21.
            ftpClient.connect(host, port == null ? FTP.DEFAULT_PORT : port);
            // commons-net expects the reply code to be checked after connect. A refused connection
            // or a failed login disconnects, so the socket is not left open.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(userName, password)) {
                logger.error("FTP {}:{} refused the connection or the login: {}", host, port, ftpClient.getReplyString());
                disconnect();
                return false;
            }
            if (Integer.valueOf(1).equals(remoteTransMode)) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
            // Binary type keeps file bytes unchanged in transit.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            return true;
        } catch (IOException e) {
            logger.error("Failed to connect to FTP {}:{}", host, port, e);
            disconnect();
            return false;
        }
    }

    public boolean download(String remotePath, String localPath) {
        // The local file is opened, and therefore created or emptied, before the transfer starts.
        try (OutputStream out = new FileOutputStream(localPath)) {
            if (ftpClient.retrieveFile(remotePath, out)) {
                return true;
            }
            logger.error("Failed to download {}: {}", remotePath, ftpClient.getReplyString());
            return false;
        } catch (IOException e) {
            logger.error("Failed to download {} to {}", remotePath, localPath, e);
            return false;
        }
    }

    /**
     * @return 文件不存在时返回null
     */
    public FTPFile getFtpFile(String path) {
        try {
            // mlistFile sends the MLST command and yields null when the server reports no entry.
            return ftpClient.mlistFile(path);
        } catch (IOException e) {
            logger.error("Failed to look up {}", path, e);
            return null;
        }
    }

    public void disconnect() {
        try {
            // Checking isConnected lets disconnect run after a failed or never-made connection.
            if (ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (IOException e) {
            logger.warn("Failed to disconnect from FTP", e);
        }
    }
}
