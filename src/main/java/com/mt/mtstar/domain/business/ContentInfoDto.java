/*
 * Mutable holder for one content item of a transfer, with getters and setters only.
 */
package com.mt.mtstar.domain.business;

/**
 * 传输的一个内容：数据类型、folder，index为在内容列表中的序号(从0开始)
 */
public class ContentInfoDto {

    private String dataType;

    /**
     * folderNo and index are boxed Integers and stay null until they are set.
     */
    private Integer folderNo;

    private Integer index;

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

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
