/*
 * Mutable holder that pairs one import or export data type with its folder number; both stay null
 * until set.
 */
package com.mt.mtstar.domain.business;

/**
 * 导入或导出的一个数据类型及其folder
 */
public class ImportExportContentInfoDto {

    private String importType;

    private Integer folderNo;

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }
}
