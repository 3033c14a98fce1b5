/*
 * Mapped superclass that adds an output location to the String-keyed base: a path, a URL-type
 * string for how the path is read, and the login name, password and transfer-mode code for remote
 * targets. TaskExport and TaskDatabaseBackup extend it, so these become columns of their own
 * tables.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.MappedSuperclass;

/**
 * 输出目标：destDatafileUrlType为LOCAL_SERVER(本地路径)或REMOTE(ftp://host:port/…，登录名、密码，remoteTransMode为1时主动模式)
 */
@MappedSuperclass
public abstract class DestinationEntity extends BaseEntity {

    /**
     * One String field for both local and remote forms; nothing here checks that it agrees with
     * destDatafileUrlType.
     */
    private String destDatafilePath;

    private String destDatafileUrlType;

    private String remoteLoginName;

    private String remoteLoginPwd;

    /**
     * Integer wrapper, so it may be null when never set.
     */
    private Integer remoteTransMode;

    public String getDestDatafilePath() {
        return destDatafilePath;
    }

    public void setDestDatafilePath(String destDatafilePath) {
        this.destDatafilePath = destDatafilePath;
    }

    public String getDestDatafileUrlType() {
        return destDatafileUrlType;
    }

    public void setDestDatafileUrlType(String destDatafileUrlType) {
        this.destDatafileUrlType = destDatafileUrlType;
    }

    public String getRemoteLoginName() {
        return remoteLoginName;
    }

    public void setRemoteLoginName(String remoteLoginName) {
        this.remoteLoginName = remoteLoginName;
    }

    public String getRemoteLoginPwd() {
        return remoteLoginPwd;
    }

    public void setRemoteLoginPwd(String remoteLoginPwd) {
        this.remoteLoginPwd = remoteLoginPwd;
    }

    public Integer getRemoteTransMode() {
        return remoteTransMode;
    }

    public void setRemoteTransMode(Integer remoteTransMode) {
        this.remoteTransMode = remoteTransMode;
    }
}
