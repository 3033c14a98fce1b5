package com.mt.mtstar.common.util;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ftp服务器的连接、文件查找(commons-net)
 */
public class FtpTool {

    private static final Logger logger = LoggerFactory.getLogger(FtpTool.class);

    private final FTPClient ftpClient = new FTPClient();

    /**
     * @param remoteTransMode 1为主动模式，否则被动模式
     */
    public boolean connect(String host, int port, String loginName, String loginPwd, Integer remoteTransMode) {
        try {
            ftpClient.connect(host, port);
            if (!ftpClient.login(loginName, loginPwd)) {
                logger.error("Failed to log in to {}:{} as {}", host, port, loginName);
                return false;
            }
            if (Integer.valueOf(1).equals(remoteTransMode)) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
            return true;
        } catch (IOException e) {
            logger.error("Failed to connect to {}:{}", host, port, e);
            return false;
        }
    }

    /**
     * @return 文件不存在时返回null
     */
    public FTPFile getFtpFile(String path) {
        try {
            return ftpClient.mlistFile(path);
        } catch (IOException e) {
            logger.error("Failed to look up {}", path, e);
            return null;
        }
    }

    public void disconnect() {
        try {
            if (ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (IOException e) {
            logger.warn("Failed to disconnect", e);
        }
    }
}
