/*
 * Holds the outcome of an asynchronous write: a success flag, an ImportInfoDto and an
 * ImportWriteStatusBean. Only fields with getters and setters and no validation; every field stays
 * false or null until its setter is called.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.jms.ImportWriteStatusBean;

/**
 * 导入适配器异步写入结果传输类，保存写入结果.
 * 
 */
public class ImportAdaptorAsyncWriteResultDto {

	private boolean isSuccessful;

	private ImportInfoDto importInfo;

	private ImportWriteStatusBean writeStatusBean;

	public boolean isSuccessful() {
		return isSuccessful;
	}

	public void setSuccessful(boolean isSuccessful) {
		this.isSuccessful = isSuccessful;
	}

	public ImportInfoDto getImportInfo() {
		return importInfo;
	}

	public void setImportInfo(ImportInfoDto importInfo) {
		this.importInfo = importInfo;
	}

	public ImportWriteStatusBean getWriteStatusBean() {
		return writeStatusBean;
	}

	public void setWriteStatusBean(ImportWriteStatusBean writeStatusBean) {
		this.writeStatusBean = writeStatusBean;
	}

}
