/*
 * Turns rows from a customer database into scale-proxy objects and writes them out as marshalled
 * files. importDept and importPluEt run the given SQL through a NamedParameterJdbcTemplate.
 * importPluEt passes each row to convert, which builds an Item and an ExtraText that share PLU and
 * department numbers, and keeps one wrapper per department and PLU pair. outputImportFile then
 * groups the departments, items and extra texts into Data objects and writes one numbered file per
 * group with the superclass marshallers. Last, it writes a run-result file whose counts come from
 * the same collections. Callers supply the SQL and decide which lists to pass.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.constant.MeasureUnitEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.ListUtils;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.MTResult;
import com.mt.mtstar.domain.importproxy.MTRunDetails;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.DateOffset;
import com.mt.mtstar.domain.scaleproxy.Department;
import com.mt.mtstar.domain.scaleproxy.DescriptionTypeCodesEnums;
import com.mt.mtstar.domain.scaleproxy.ETText;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.ExtraText.ETTexts;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.domain.scaleproxy.Item.AlternativeItemIDs;
import com.mt.mtstar.domain.scaleproxy.Item.Barcodes;
import com.mt.mtstar.domain.scaleproxy.Item.CategoryIDs;
import com.mt.mtstar.domain.scaleproxy.Item.Dates;
import com.mt.mtstar.domain.scaleproxy.Item.Descriptions;
import com.mt.mtstar.domain.scaleproxy.Item.Descriptions.Description;
import com.mt.mtstar.domain.scaleproxy.Item.ItemPrices;
import com.mt.mtstar.domain.scaleproxy.Item.ItemPrices.ItemPrice;
import com.mt.mtstar.domain.scaleproxy.Item.LabelFormats;
import com.mt.mtstar.domain.scaleproxy.Item.LabelFormats.LabelFormatID;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.PrintDateFormatEnums;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public abstract class AbstractMTVanguardImportAdaptor extends AbstractMTImportAdaptor {

	private static final Logger logger = LoggerFactory.getLogger(AbstractMTVanguardImportAdaptor.class);

	/**
	 * Four-character marker searched for in the part_a to part_d texts; each occurrence is
	 * replaced with a carriage return and line feed before the text goes into an ETText.
	 */
	private static final String RETURN_CHAR = "0D0A";

	/**
	 * Reads deptNo and deptName from every row of deptSql and turns each distinct number into a
	 * Department. A row whose deptNo is null or not an integer throws and ends the call, since
	 * nothing here catches the exception.
	 */
	protected List<Department> importDept(NamedParameterJdbcTemplate jdbcTemplate, String deptSql) {

		List<Map<String, Object>> list = jdbcTemplate.queryForList(deptSql, new MapSqlParameterSource());

		// Keyed by number, so duplicate department numbers collapse: if rows give (4, "Meat") then
		// (4, "Deli"), only 4 -> "Deli" survives because the later put overwrites the earlier one.
		Map<Integer, String> deptMap = new HashMap<Integer, String>();

		for (Map<String, Object> item : list) {
			Integer deptNo = Integer.parseInt(item.get("deptNo").toString());
			String deptName = item.get("deptName").toString();
			deptMap.put(deptNo, deptName);
		}

		List<Department> departments = new ArrayList<Department>();
		// Iterates a HashMap, so the returned list follows no particular department order.
		for (Map.Entry<Integer, String> entry : deptMap.entrySet()) {
			Department department = new Department();
			department.setID(entry.getKey());
			department.setName(entry.getValue());
			departments.add(department);
		}


		return departments;
	}

	/**
	 * Fetches all rows of dataSql, converts each with convert and keeps the result keyed by
	 * department and PLU; fetch time and parse time are logged separately in milliseconds.
	 */
	protected Collection<PluEtImportWrapper> importPluEt(
			NamedParameterJdbcTemplate jdbcTemplate, String dataSql) {


		long beginFetch = System.currentTimeMillis();
		List<Map<String, Object>> list = jdbcTemplate.queryForList(dataSql, new MapSqlParameterSource());
		long endFetch = System.currentTimeMillis();
		logger.info(new StringBuilder(String.valueOf(endFetch - beginFetch))
				.append(" ms to fetch rows from customer database.").toString());


		Map<String, PluEtImportWrapper> importMap = new HashMap<String, PluEtImportWrapper>();

		long beginParse = System.currentTimeMillis();

		for (int i = 0; i < list.size(); i++) {

			PluEtImportWrapper pluEtImportWrapper = convert(list.get(i));
			// convert returns null for rows without a usable PLU; those rows are dropped without a
			// log entry.
			if (pluEtImportWrapper != null) {
				// Key is "departmentID,PLU", e.g. department 3 and PLU 120 give "3,120"; a later
				// row with the same pair replaces the earlier wrapper, so duplicates keep the last
				// row read.
				String key = new StringBuilder(String.valueOf(pluEtImportWrapper.getItem().getDepartmentID()))
						.append(",").append(pluEtImportWrapper.getItem().getPLU())
						.toString();
				importMap.put(key, pluEtImportWrapper);
			}

		}

		long endParse = System.currentTimeMillis();
		logger.info(new StringBuilder(String.valueOf(endParse - beginParse)).append(" ms to parse rows.").toString());


		// Returns the map's values view, so the order is unspecified and the collection is backed
		// by the local map.
		return importMap.values();
	}

	/**
	 * Maps one result row to an Item plus its ExtraText, using the column names read below. Bad
	 * numeric values in most columns fall back to 0 rather than failing the row; only the PLU
	 * decides whether the row is kept at all.
	 */
	public PluEtImportWrapper convert(Map<String, Object> row) {

		String pluNoStr = row.get("plu_nr").toString();
		// Rows whose plu_nr is empty or exactly "0" are skipped by returning null; a null plu_nr
		// value throws here instead, because toString is called before the check.
		if (StringUtils.isEmpty(pluNoStr) || pluNoStr.equals("0")) {
			return null;
		}
		ObjectFactory objectFactory = new ObjectFactory();

		// item
		Item item = objectFactory.createItem();

		// extratext
		ExtraText extraText = objectFactory.createExtraText();

		// PluNo
		try {
			// The same PLU number becomes the Item PLU and the ExtraText ID, linking the two; a
			// PLU that does not parse as an Integer, e.g. "12A", also makes the row return null.
			Integer pluNo = Integer.valueOf(pluNoStr.trim());
			item.setPLU(pluNo);
			extraText.setID(pluNo);
		} catch (Exception e) {
			return null;
		}

		// EAN_Nr


		String itemNo = CheckUtils.checkObjectToString(row.get("EAN_Nr"));
		AlternativeItemIDs list = objectFactory.createItemAlternativeItemIDs();
		// Keeps at most the first 50 characters of EAN_Nr as the single alternative item ID.
		list.getAlternativeItemID().add(
				itemNo.length() <= 50 ? itemNo : itemNo.substring(0, 50));
		item.setAlternativeItemIDs(list);

		// Art_Bez
		String pluName = CheckUtils.checkObjectToString(row.get("Art_Bez"));
		Description description;
		Descriptions descriptions = objectFactory.createItemDescriptions();
		description = objectFactory.createItemDescriptionsDescription();
		description.setType(DescriptionTypeCodesEnums.ITEM_NAME);
		// The item name is capped at 255 characters and stored as the ITEM_NAME description.
		description.setValue(pluName.length() <= 255 ? pluName : pluName
				.substring(0, 255));
		descriptions.getDescription().add(description);
		item.setDescriptions(descriptions);

		// EtNo
		Object objEtNo = row.get("EtNo");
		// An EXTRA_TEXT description carrying the EtNo is added only when the column is present and
		// non-null, so items without it get just the name description.
		if (objEtNo != null) {
			Integer etNo = CheckUtils.checkStringToInteger(CheckUtils.checkObjectToString(objEtNo).trim());
			description = objectFactory.createItemDescriptionsDescription();
			description.setType(DescriptionTypeCodesEnums.EXTRA_TEXT);
			description.setID(etNo);
			descriptions.getDescription().add(description);
		}

		// Load ItemPrice
		ItemPrice itemPrice;
		ItemPrices itemPrices = objectFactory.createItemItemPrices();

		// VK_Preis
		itemPrice = objectFactory.createItemItemPricesItemPrice();
		itemPrice.setIndex(0);
		String priceStr = CheckUtils.checkObjectToString(row.get("VK_Preis"), "0");
		// A VK_Preis that fails to parse, e.g. "abc", becomes price 0.0 at index 0 instead of
		// rejecting the row.
		try {
			itemPrice.setValue(Double.valueOf(priceStr.trim()));
		} catch (Exception e) {
			itemPrice.setValue(0d);
		}

		itemPrice.setPriceOverrideFlag(false);

		// Stueck
		String priceMethodStr = CheckUtils.checkObjectToString(row.get("Stueck"), "0");

		// Stueck "0" after trimming means the item is priced per KGM; any other value, such as
		// "1", means it is priced per piece (PCS).
		if ("0".equals(priceMethodStr.trim())) {
			itemPrice.setUnitOfMeasureCode(MeasureUnitEnum.KGM.value());
		} else {
			itemPrice.setUnitOfMeasureCode(MeasureUnitEnum.PCS.value());
		}

		itemPrices.getItemPrice().add(itemPrice);
		item.setItemPrices(itemPrices);


		// Load dates
		DateOffset sellByDate;
		DateOffset packedDate;
		Dates dates = objectFactory.createItemDates();

		// Halt_Dat_Offset
		sellByDate = objectFactory.createDateOffset();
		sellByDate.setType("SellBy");
		sellByDate.setUnitOfOffset("day");

		String sellByStr = CheckUtils.checkObjectToString(row.get("Halt_Dat_Offset"), "0");
		// Keeps at most 50 characters of the Halt_Dat_Offset text as the sell-by offset, counted
		// in days.
		sellByDate.setValue(sellByStr.length() < 50 ? sellByStr : sellByStr
				.substring(0, 50));
		// Printing of the sell-by date is off only when the untrimmed text equals "0"; " 0" or
		// "00" still enable it.
		sellByDate
				.setPrintEnabled(sellByStr.equals("0") ? false : true);
		// SellByDateFormat
		Object objSellByDateFormat = row.get("SellByDateFormat");
		// A SellByDateFormat from the row wins when present; otherwise the DAYS print format is
		// used.
		if (objSellByDateFormat != null) {
			String sellByDateFormat = CheckUtils.checkObjectToString(objSellByDateFormat);
			sellByDate.setPrintFormat(sellByDateFormat);
		} else {
			sellByDate.setPrintFormat(PrintDateFormatEnums.DAYS
					.value());
		}

		dates.getDateOffset().add(sellByDate);

		// packed date
		packedDate = objectFactory.createDateOffset();
		packedDate.setType("PackedDate");
		packedDate.setPrintEnabled(true);
		dates.getDateOffset().add(packedDate);
		item.setDates(dates);

		// Category
		String categoryNoStr = CheckUtils.checkObjectToString(row.get("Category"), "0");
		CategoryIDs categoryIDs = objectFactory.createItemCategoryIDs();
		// A Category that does not parse as an Integer is stored as category 0.
		try {
			categoryIDs.getCategoryID().add(Integer.valueOf(categoryNoStr.trim()));
		} catch (Exception e) {
			categoryIDs.getCategoryID().add(0);
		}
		item.setCategoryIDs(categoryIDs);

		// DepartmentNO
		String deptNoStr = CheckUtils.checkObjectToString(row.get("DepartmentNO"), "0");
		// The department number is set on both the Item and the ExtraText and falls back to 0 on
		// both when it does not parse; importPluEt later uses this number in its duplicate key.
		try {
			item.setDepartmentID(Integer.valueOf(deptNoStr.trim()));
			extraText.setDepartmentID(Integer.valueOf(deptNoStr.trim()));
		} catch (Exception e) {
			item.setDepartmentID(0);
			extraText.setDepartmentID(0);
		}

		// GroupNo
		Object objGroupNo = row.get("GroupNo");
		// The item group is set on both objects only when GroupNo is non-null; otherwise both
		// leave it unset.
		if (objGroupNo != null) {
			Integer groupNo = CheckUtils.checkStringToInteger(
					CheckUtils.checkObjectToString(objGroupNo).trim());

			item.setItemGroupID(groupNo);
			extraText.setItemGroupID(groupNo);
		}

		// BarcodeNo
		Object objBarcodeNo = row.get("BarcodeNo");
		// A barcode list is attached only when BarcodeNo is non-null, with that number as its
		// single entry.
		if (objBarcodeNo != null) {
			Integer barcodeNo = CheckUtils.checkStringToInteger(CheckUtils.checkObjectToString(objBarcodeNo).trim());
			Barcodes barcodes = objectFactory.createItemBarcodes();
			barcodes.getBarcodeID().add(barcodeNo);
			item.setBarcodes(barcodes);
		}

		// Label_Nr
		LabelFormats labelFormats;
		LabelFormatID labelFormatID;
		labelFormats = objectFactory.createItemLabelFormats();
		labelFormatID = objectFactory.createItemLabelFormatsLabelFormatID();
		labelFormatID.setIndex(0);
		// The label format at index 0 comes from Label_Nr, falling back to 0 when it does not
		// parse.
		String labelNoStr = CheckUtils.checkObjectToString(row.get("Label_Nr"), "0");
		try {
			labelFormatID.setValue(Integer.valueOf(labelNoStr.trim()));
		} catch (Exception e) {
			labelFormatID.setValue(0);
		}
		labelFormats.getLabelFormatID().add(labelFormatID);
		item.setLabelFormats(labelFormats);

		// part_a

		String partA = CheckUtils.checkObjectToString(row.get("part_a")).trim();
		// part_b

		String partB = CheckUtils.checkObjectToString(row.get("part_b")).trim();
		// part_c

		String partC = CheckUtils.checkObjectToString(row.get("part_c")).trim();
		// part_d

		String partD = CheckUtils.checkObjectToString(row.get("part_d")).trim();
		// The four part columns become ETTexts at indexes 0 to 3 in order, each trimmed and with
		// the marker replaced by CRLF, so an ExtraText always carries exactly four entries.
		ETTexts etTexts = objectFactory.createExtraTextETTexts();
		ETText etText;

		etText = objectFactory.createETText();
		etText.setIndex(0);
		etText.setValue(partA.replace(RETURN_CHAR, "\r\n"));
		etTexts.getETText().add(etText);

		etText = objectFactory.createETText();
		etText.setIndex(1);
		etText.setValue(partB.replace(RETURN_CHAR, "\r\n"));
		etTexts.getETText().add(etText);

		etText = objectFactory.createETText();
		etText.setIndex(2);
		etText.setValue(partC.replace(RETURN_CHAR, "\r\n"));
		etTexts.getETText().add(etText);

		etText = objectFactory.createETText();
		etText.setIndex(3);
		etText.setValue(partD.replace(RETURN_CHAR, "\r\n"));
		etTexts.getETText().add(etText);

		extraText.setETTexts(etTexts);

		PluEtImportWrapper vanguardImportBean = new PluEtImportWrapper();
		vanguardImportBean.setItem(item);
		vanguardImportBean.setExtraText(extraText);

		return vanguardImportBean;
	}

	/**
	 * Writes Department, Item and ExtraText files into the configured folder, then the run-result
	 * file, and returns an ImportTaskReturnCode value: SUCCESSFUL, or OUTPUT_DATAS_FAILED when any
	 * step throws. Files written before a failure are left in place.
	 */
	@SuppressWarnings("resource")
	protected int outputImportFile(MTImportConfiguration importConfiguration, List<Department> departments,
								   Collection<PluEtImportWrapper> vanguardImportBeans, boolean isImportDept) {
		Writer writer = null;
		try {
			String destFolder = importConfiguration.getDestDataFolder();
			String destDataType = importConfiguration.getDestDataType().toLowerCase();

			// Passed to ListUtils.partition for each list; each resulting part becomes one Data
			// object and so one output file.
			int datasOnce = importConfiguration.getGeneratedDatasOnce(); // datas generated once

			List<Data> departmentDatas = new ArrayList<Data>();
			List<Data> itemDatas = new ArrayList<Data>();
			List<Data> extraTextDatas = new ArrayList<Data>();

			com.mt.mtstar.domain.scaleproxy.ObjectFactory objectFactory = new com.mt.mtstar.domain.scaleproxy.ObjectFactory();

			// Either collection may be null; a null one simply produces no files of that kind.
			if (departments != null) {
				List<List<Department>> splitDepartments = ListUtils.partition(departments, datasOnce); // 分割列表

				for (List<Department> list : splitDepartments) {
					Data data = objectFactory.createData();
					data.getDepartment().addAll(list);
					departmentDatas.add(data);
				}
			}

			if (vanguardImportBeans != null) {
				List<Item> items = new ArrayList<Item>();
				List<ExtraText> extraTexts = new ArrayList<ExtraText>();

				// Items and extra texts are filled in one pass, so position n in both lists comes
				// from the same wrapper and their partitions line up.
				for (PluEtImportWrapper vanguardImportBean : vanguardImportBeans) {
					items.add(vanguardImportBean.getItem());
					extraTexts.add(vanguardImportBean.getExtraText());
				}
				List<List<Item>> splitItems = ListUtils.partition(items, datasOnce); // 分割列表
				for (List<Item> list : splitItems) {
					Data data = objectFactory.createData();
					data.getItem().addAll(list);
					itemDatas.add(data);
				}

				List<List<ExtraText>> splitExtraTexts = ListUtils.partition(extraTexts, datasOnce); // 分割列表
				for (List<ExtraText> list : splitExtraTexts) {
					Data data = objectFactory.createData();
					data.getExtraText().addAll(list);
					extraTextDatas.add(data);
				}
			}

			// marshal code block

			if (!departmentDatas.isEmpty()) {
				for (int i = 0; i < departmentDatas.size(); i++) {
					// File names are numbered from 1 and use the lowercased destination type as
					// extension: with three parts and type "XML", Department1.xml, Department2.xml
					// and Department3.xml are written.
					String filePath = new StringBuilder(String.valueOf(destFolder))
					.append(File.separator).append("Department")
					.append(i + 1).append(".").append(destDataType)
					.toString();
					File file = FileUtils.createFile(new File(filePath));
					// Each file is written as UTF-8 through its own writer, which is closed after
					// marshalling.
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
					marshaller.marshal(departmentDatas.get(i), new StreamResult(writer));
					if (writer != null) {
						writer.close();
					}
				}
			}

			if (!itemDatas.isEmpty()) {
				for (int i = 0; i < itemDatas.size(); i++) {
					String filePath = new StringBuilder(String.valueOf(destFolder))
					.append(File.separator).append("Item").append(i + 1)
					.append(".").append(destDataType).toString();
					File file = FileUtils.createFile(new File(filePath));
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
					marshaller.marshal(itemDatas.get(i), new StreamResult(writer));
					if (writer != null) {
						writer.close();
					}
				}
			}

			if (!extraTextDatas.isEmpty()) {
				for (int i = 0; i < itemDatas.size(); i++) {
					String filePath = new StringBuilder(String.valueOf(destFolder))
					.append(File.separator).append("ExtraText")
					.append(i + 1).append(".").append(destDataType)
					.toString();
					File file = FileUtils.createFile(new File(filePath));
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
					marshaller.marshal(extraTextDatas.get(i), new StreamResult(writer));
					if (writer != null) {
						writer.close();
					}
				}
			}

			// 生成导入结果文件
			String resultFilePath = importConfiguration.getRunResultFilePath();

			com.mt.mtstar.domain.importproxy.ObjectFactory importFactory = new com.mt.mtstar.domain.importproxy.ObjectFactory();

			MTRunResult mtRunResult = importFactory.createMTRunResult();

			MTResult mtResult = importFactory.createMTResult();
			// Counts come from departments when isImportDept is true and from the wrappers
			// otherwise; succeeded always equals total and failed is always 0, since reaching this
			// point means every file was written. The run details are left empty.
			mtResult.setTotalCount(isImportDept ? departments.size() : vanguardImportBeans.size());
			mtResult.setSucceededCount(isImportDept ? departments.size() : vanguardImportBeans.size());
			mtResult.setFailedCount(0);
			mtRunResult.setMTResult(mtResult);

			MTRunDetails mtRunDetails = importFactory.createMTRunDetails();
			mtRunResult.setMTRunDetails(mtRunDetails);

			File file = FileUtils.createFile(new File(resultFilePath));
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			importMarshaller.marshal(mtRunResult, new StreamResult(writer));
			if (writer != null) {
				writer.close();
			}
		} catch (Exception e) {
			// Any exception, including I/O and marshalling errors, is logged with its toString and
			// turned into the OUTPUT_DATAS_FAILED code instead of being rethrown.
			IOUtils.closeQuietly(writer);
			logger.error(
					new StringBuilder("error in outputing xml files.")
					.append(e).toString());
			return ImportTaskReturnCode.OUTPUT_DATAS_FAILED
					.value();
		}
		return ImportTaskReturnCode.SUCCESSFUL.value();
	}

}
