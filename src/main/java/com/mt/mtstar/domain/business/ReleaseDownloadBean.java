/*
 * Mutable holder for the reply to an upgrade check, with one property per JSON field; ftpList
 * stays null until set.
 */
package com.mt.mtstar.domain.business;

import java.util.List;

/**
 * 升级服务器对版本检查的回答(JSON)；releaseDate的格式为yyyy-MM-dd HH:mm:ss
 */
public class ReleaseDownloadBean {

    private boolean needUpgrade;

    private String newVersion;

    /**
     * DateUtils.string2Date with the pattern yyyy-MM-dd HH:mm:ss turns this text into a Date.
     */
    private String releaseDate;

    private String whatsNew;

    private List<FtpBean> ftpList;

    public boolean getNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

    public List<FtpBean> getFtpList() {
        return ftpList;
    }

    public void setFtpList(List<FtpBean> ftpList) {
        this.ftpList = ftpList;
    }
}
