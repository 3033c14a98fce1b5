/*
 * Groups the parts of one file location (rootUrl, folderPath, fileName, filePath) with the login
 * name, password and transfer-mode code used to reach it. This class only stores and returns
 * values and derives no field from another.
 */
package com.mt.mtstar.domain.business;

/**
 * 远程文件路径(ftp://host:port/folder/file)的解析结果；remoteTransMode为1时使用主动模式，否则被动模式
 */
public class VirtualFileSystemBean {

    private String rootUrl;

    private String folderPath;

    private String fileName;

    /**
     * Not built from rootUrl, folderPath and fileName here, so code that changes one of those must
     * update this field too.
     */
    private String filePath;

    private String userName;

    private String password;

    /**
     * Integer rather than int, so it may be null when never set.
     */
    private Integer remoteTransMode;

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getRemoteTransMode() {
        return remoteTransMode;
    }

    public void setRemoteTransMode(Integer remoteTransMode) {
        this.remoteTransMode = remoteTransMode;
    }
}
