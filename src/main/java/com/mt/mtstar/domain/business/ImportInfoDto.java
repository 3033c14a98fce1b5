/*
 * Mutable holder for one import: data type, folder number, version and the data to delete. All are
 * kept as given, with no checks or conversion.
 */
package com.mt.mtstar.domain.business;

public class ImportInfoDto {

    private String dataType;

    private Integer folderNo;

    private String version;

    /**
     * dataToDelete is a single String, and any structure inside it is left to the code that reads
     * it.
     */
    private String dataToDelete;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDataToDelete() {
        return dataToDelete;
    }

    public void setDataToDelete(String dataToDelete) {
        this.dataToDelete = dataToDelete;
    }
}
