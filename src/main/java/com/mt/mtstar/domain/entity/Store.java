/*
 * JPA entity for a store: its number, a storeCode string and a folder number, all plain columns
 * beside the inherited id.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;

@Entity
public class Store extends BaseEntity {

    private Integer storeNo;

    private String storeCode;

    /**
     * Plain Integer like Scale.folderNo, so no foreign key links it to DataFolder.
     */
    private Integer folderNo;

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }
}
