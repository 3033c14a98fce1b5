/*
 * Write outcome for one import type inside ImportStatusBean: a result with detail code and the
 * number of records written successfully, which reads 0 until set.
 */
package com.mt.mtstar.domain.jms;

public class ImportWriteStatusBean {

    /**
     * Free-form string; nothing here ties it to a fixed set of values.
     */
    private String importType;

    private Short result;

    private Integer resultDetail;

    private int writeSuccessCount;

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public Short getResult() {
        return result;
    }

    public void setResult(Short result) {
        this.result = result;
    }

    public Integer getResultDetail() {
        return resultDetail;
    }

    public void setResultDetail(Integer resultDetail) {
        this.resultDetail = resultDetail;
    }

    public int getWriteSuccessCount() {
        return writeSuccessCount;
    }

    public void setWriteSuccessCount(int writeSuccessCount) {
        this.writeSuccessCount = writeSuccessCount;
    }
}
