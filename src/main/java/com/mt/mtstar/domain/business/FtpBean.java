/*
 * Mutable holder for one FTP file's host, port, login, transfer mode, folder and file name;
 * ReleaseDownloadBean holds a list of them.
 */
package com.mt.mtstar.domain.business;

/**
 * 一个Ftp文件的位置与登录信息；remoteTransMode为1时使用主动模式，否则被动模式
 */
public class FtpBean {

    private String host;

    /**
     * port is an Integer and may stay null; FtpTool.connect falls back to port 21 when given null.
     */
    private Integer port;

    private String loginName;

    private String loginPwd;

    /**
     * This follows the same convention as FtpTool.connect and VfsTool.tryConnect: only 1 selects
     * active mode, and null or any other value means passive.
     */
    private Integer remoteTransMode;

    /**
     * The file is located by folderPath and fileName, which are kept apart rather than joined into
     * one path.
     */
    private String folderPath;

    private String fileName;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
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

    public void setRemoteTransMode(Integer remoteTransMode) {
        this.remoteTransMode = remoteTransMode;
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
