/*
 * JPA entity for a numbered folder tagged with a content type, a creator string and an mDatetime
 * timestamp, keyed by the inherited String id.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Entity;

@Entity
public class DataFolder extends BaseEntity {

    /**
     * Integer folder number kept apart from the String id; nothing here declares it unique.
     */
    private Integer folderNo;

    private String contentType;

    private String creator;

    private Date mDatetime;

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }
}
