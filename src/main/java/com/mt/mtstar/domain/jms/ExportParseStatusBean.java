/*
 * Per-import-type write counts reported inside an export status message and collected by
 * ExportStatusBean. Both counts are int, so an unset count reads 0.
 */
package com.mt.mtstar.domain.jms;

public class ExportParseStatusBean {

    private String importType;

    private int writeSuccessCount;

    private int writeFailCount;

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public int getWriteSuccessCount() {
        return writeSuccessCount;
    }

    public void setWriteSuccessCount(int writeSuccessCount) {
        this.writeSuccessCount = writeSuccessCount;
    }

    public int getWriteFailCount() {
        return writeFailCount;
    }

    public void setWriteFailCount(int writeFailCount) {
        this.writeFailCount = writeFailCount;
    }
}
