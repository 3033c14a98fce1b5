/*
 * JPA entity tracking one release download: a Short finished flag, a file path, a text column for
 * the source list, a release timestamp and a text column of notes.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 记录的新版本下载：id为版本号，ftpList为下载源(FtpBean列表)的JSON
 */
@Entity
public class ReleaseDownload extends BaseEntity {

    private Short isFinished;

    private String filePath;

    /**
     * A text column lets the serialized list grow past a default varchar length; the string is
     * stored as given and never parsed here.
     */
    @Column(columnDefinition = "text")
    private String ftpList;

    /**
     * TIMESTAMP keeps both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date releaseDate;

    @Column(columnDefinition = "text")
    private String whatsNew;

    public Short getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(Short isFinished) {
        this.isFinished = isFinished;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFtpList() {
        return ftpList;
    }

    public void setFtpList(String ftpList) {
        this.ftpList = ftpList;
    }

    /**
     * releaseDate and whatsNew have setters only, so no accessor in this class reads them back.
     */
    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }
}
