/*
 * Holds the outcome of an asynchronous parse: a success flag, the parsed PluEtImportWrapper
 * collection and an integer return code. Plain fields with getters and setters; nothing ties the
 * flag to the code, so producers set both.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import java.util.Collection;

/**
 * 导入适配器异步解析结果传输类，保存解析结果.
 * 
 */
public class ImportAdaptorAsyncParseResultDto {

	private boolean isSuccessful;

	private Collection<PluEtImportWrapper> wrappers;

	private int returnCode;

	public boolean isSuccessful() {
		return isSuccessful;
	}

	public void setSuccessful(boolean isSuccessful) {
		this.isSuccessful = isSuccessful;
	}

	public Collection<PluEtImportWrapper> getWrappers() {
		return wrappers;
	}

	public void setWrappers(Collection<PluEtImportWrapper> wrappers) {
		this.wrappers = wrappers;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

}
