/*
 * Wraps a streaming POI workbook that writes to one file. The constructor opens the first sheet,
 * and addTitle and addRow fill whichever sheet was created last. flushRows spills buffered rows,
 * and export writes the file once and disposes the workbook's temporary data.
 */
package com.mt.mtstar.task.group.report.transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * excel.xlsx helper
 * 
 */
public class SXSSFHelp {

	/** excel outputs path */
	private String filePath;

	private SXSSFWorkbook wb;

	private Sheet sheet;

	public SXSSFHelp(String filePath, int size, String sheetName) {
		this.filePath = filePath;
		// size is the row window kept in memory; older rows are flushed to temporary files.
		this.wb = new SXSSFWorkbook(size);
		this.sheet = wb.createSheet(sheetName);
	}

	/**
	 * addSheet
	 * @param sheetName sheet name
	 */
	public void addSheet(String sheetName) {
		// Later rows go to the new sheet; earlier sheets can no longer be written through this
		// helper.
		this.sheet = wb.createSheet(sheetName);
	}

	/**
	 * flush writing
	 * @throws IOException I/O error
	 */
	public void flushRows() throws IOException{
		((SXSSFSheet) sheet).flushRows();
	}

	/**
	 * add title
	 * @param titleList title
	 */
	public void addTitle(List<String> titleList) {
		if(titleList==null){
			return;
		}
		// The title always takes row 0, so data rows should start at 1. A null list adds nothing.
		Row row = sheet.createRow(0);
		for (int i = 0; i < titleList.size();i++){
			Cell cell = row.createCell(i);
			cell.setCellValue(titleList.get(i));
		}
	}

	/**
	 * add data by a row
	 * @param objects data
	 * @param rowIndex row number
	 */
	public void addRow(Object[] objects, int rowIndex) {
		// Values are stored as text through toString, and null entries leave empty cells. The
		// index must lie beyond rows already flushed.
		Row row = sheet.createRow(rowIndex);
		for (int i = 0; i < objects.length; i++) {
			Cell cell = row.createCell(i);
			if(objects[i]!=null){
				cell.setCellValue(objects[i].toString());
			}
		}
	}

	/**
	 * write out into xlsx by filepath
	 * @throws IOException I/O error
	 */
	public boolean export() throws IOException {
		// Whenever wb is set, the result is the dispose result; the stream is closed first.
		boolean isDispose = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(filePath));
			wb.write(out);
		} finally{
			if(out!=null){
				out.close();
			}
			if (wb != null) {
				isDispose = wb.dispose();
			}
		}
		return isDispose;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public SXSSFWorkbook getWb() {
		return wb;
	}

	public void setWb(SXSSFWorkbook wb) {
		this.wb = wb;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public void setSheet(Sheet sheet) {
		this.sheet = sheet;
	}
}
