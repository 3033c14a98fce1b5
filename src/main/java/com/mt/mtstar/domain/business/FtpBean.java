package com.mt.mtstar.domain.business;

/**
 * Ftp服务器上的一个文件；remoteTransMode为1时使用主动模式，否则被动模式
 */
public class FtpBean {

    private String host;

    private int port;

    private String loginName;

    private String loginPwd;

    private Integer remoteTransMode;

    private String folderPath;

    private String fileName;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public Integer getRemoteTransMode() {
        return remoteTransMode;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
