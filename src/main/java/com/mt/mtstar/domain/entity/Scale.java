/*
 * JPA entity for one scale: its store and scale numbers, IP and port, a many-to-one ScaleType,
 * subType and connType strings, Short codes for online status and enabled state, and a folder
 * number. The store and folder are held as numbers, not as relations.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * 秤；folderNo为0的是默认folder，onlineStatus为ScaleOnlineStatusEnum的值
 */
@Entity
public class Scale extends BaseEntity {

    /**
     * Plain Integer, not a link to Store, so the mapping does not keep it matching any Store row.
     */
    private Integer storeNo;

    private Integer scaleNo;

    /**
     * Stored as a String; no format check happens here.
     */
    private String scaleIp;

    /**
     * Integer wrapper, so it can be null; no range check happens here.
     */
    private Integer scalePort;

    /**
     * Many scales share one ScaleType row, joined by that row's id.
     */
    @ManyToOne
    private ScaleType scaleType;

    private String subType;

    private String connType;

    private Short onlineStatus;

    /**
     * Short flag rather than boolean, so null is possible besides the stored codes.
     */
    private Short isEnabled;

    /**
     * Integer folder number matched by value only; no foreign key links it to DataFolder.
     */
    private Integer folderNo;

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public Integer getScaleNo() {
        return scaleNo;
    }

    public void setScaleNo(Integer scaleNo) {
        this.scaleNo = scaleNo;
    }

    public String getScaleIp() {
        return scaleIp;
    }

    public void setScaleIp(String scaleIp) {
        this.scaleIp = scaleIp;
    }

    public Integer getScalePort() {
        return scalePort;
    }

    public void setScalePort(Integer scalePort) {
        this.scalePort = scalePort;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getConnType() {
        return connType;
    }

    public void setConnType(String connType) {
        this.connType = connType;
    }

    public Short getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Short onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public Short getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Short isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }
}
