/*
 * Converts a JSON goods export into scale data files. doImport reads an XML import configuration,
 * loads the JSON file it names, parses it with getImportDtos and turns each record into an
 * Item/ExtraText pair through convert. Pairs are deduplicated by department and PLU; outputXml
 * then splits them into batches, marshals each batch to its own numbered file and writes a
 * run-result file with the counts. The configuration reader and both XML writers are inherited
 * from AbstractMTImportAdaptor.
 */
package com.mt.mtstar.task.group.importer.adaptor.jingdong;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.constant.MeasureUnitEnum;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.ListUtils;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.MTResult;
import com.mt.mtstar.domain.importproxy.MTRunDetails;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.DateOffset;
import com.mt.mtstar.domain.scaleproxy.DescriptionTypeCodesEnums;
import com.mt.mtstar.domain.scaleproxy.ETText;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.PrintDateFormatEnums;
import com.mt.mtstar.task.group.importer.adaptor.AbstractMTImportAdaptor;
import com.mt.mtstar.task.group.importer.adaptor.PluEtImportWrapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class MtJingDongImportAdaptor extends AbstractMTImportAdaptor{

	private static final Logger logger = LoggerFactory.getLogger(MtJingDongImportAdaptor.class);
	@Override
	public int doImport(String configFilePath) {
		MTImportConfiguration importConfiguration;
		try {
			importConfiguration = ((MTImportConfiguration) importUnmarshaller
					.unmarshal(new StreamSource(configFilePath)));
		} catch (Exception e) {
			logger.error(new StringBuilder("error in reading import configuration: ").append(e).toString());
			return ImportTaskReturnCode.LOAD_CONFIGURATION_ERROR.value();
		}

		if (StringUtils.isEmpty(importConfiguration.getSourceDataFolder())
				|| StringUtils.isEmpty(importConfiguration.getSourceDataFileName())) {
			return ImportTaskReturnCode.IMPORT_FILE_PATH_ERROR.value();
		}
		
		String importFilePath = new StringBuilder().append(importConfiguration.getSourceDataFolder())
				.append(File.separator).append(importConfiguration.getSourceDataFileName()).toString();
		
		List<JdRequestGoodsResult> list = null;

		try {
			// The charset is detected per file by the project's FileUtils. Jackson's
			// JsonParseException and JsonMappingException extend IOException, so malformed JSON is
			// also reported as OPEN_FILE_FAILED.
			String importFile = org.apache.commons.io.FileUtils.readFileToString(new File(importFilePath), com.mt.mtstar.common.util.FileUtils.getFilecharset(importFilePath));

			// Empty content gives DATA_FILE_ERROR, distinct from a read failure.
			if (StringUtils.isEmpty(importFile)) {
				return ImportTaskReturnCode.DATA_FILE_ERROR.value();
			}

			list = getImportDtos(importFile);
		}  catch (IOException e) {
			logger.error("Exception while reading import json file.", e);
			return ImportTaskReturnCode.OPEN_FILE_FAILED.value();
		} 
		
		// Keyed by department and PLU, so a later record with the same key replaces an earlier
		// one. Since convert always sets department 0, the key is 0,<PLU>; two records with skuId
		// 1001 leave only the last under 0,1001.
		Map<String, PluEtImportWrapper> importMap = new HashMap<>();


		long beginParse = System.currentTimeMillis();


		PluEtImportWrapper pluEtImportWrapper;
		for (int i = 0;i < list.size(); i++) {

			// Records that convert rejects come back null and are skipped silently, so they appear
			// in no count of the run result.
			pluEtImportWrapper = convert(list.get(i));
			if (pluEtImportWrapper != null) {
				// key: department,PLU
				String key = new StringBuilder().append(pluEtImportWrapper.getItem().getDepartmentID()).append(",").append(pluEtImportWrapper.getItem().getPLU()).toString();
				importMap.put(key, pluEtImportWrapper);
			}
		}
		long endParse = System.currentTimeMillis();
		logger.info(new StringBuilder().append(endParse - beginParse).append(" ms to parse rows.").toString());
		return outputXml(importConfiguration,  importMap.values());
	}
	
	/**
	 * Parses the whole text as a JSON array into an ArrayList of JdRequestGoodsResult. Property
	 * names match regardless of case, and properties the class lacks are ignored.
	 */
	private List<JdRequestGoodsResult> getImportDtos(String file)
			throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper jsonMapper = new ObjectMapper();
		jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		TypeFactory typeFactory = jsonMapper.getTypeFactory();
		return jsonMapper.readValue(file, typeFactory.constructCollectionType(ArrayList.class, JdRequestGoodsResult.class));
	}
	
	/**
	 * Builds an Item and an ExtraText that share the SKU id as PLU and text ID. Returns null when
	 * the record, its skuId, its instoreSku, its disPrice, its sale mode or its SKU name is missing,
	 * or when the skuId does not fit the int PLU.
	 */
	private PluEtImportWrapper convert(JdRequestGoodsResult goods) {

		if (goods == null) {
			return null;
		}

		/*
		 * Step 1. Get Plu
		 */
		Long pluNo = goods.getSkuId();
		// Both this check and the PLU use intValue(); a skuId beyond the int range is dropped rather
		// than cut to its low 32 bits.
		if (pluNo == null || pluNo.intValue() == 0 || pluNo.intValue() != pluNo.longValue()) {
			return null;
		}
		

		JdInstoreSku sku = goods.getInstoreSku();
		if(sku == null){
			return null;
		}

		// ****** create factory to create entity
		com.mt.mtstar.domain.scaleproxy.ObjectFactory objectFactory = new com.mt.mtstar.domain.scaleproxy.ObjectFactory();
		Item item = objectFactory.createItem();
		ExtraText extraText = objectFactory.createExtraText();

		item.setPLU(pluNo.intValue());
		extraText.setID(pluNo.intValue());

		/*
		 * Price
		 */
		Item.ItemPrices itemPrices = objectFactory.createItemItemPrices();
		Item.ItemPrices.ItemPrice itemPrice = objectFactory.createItemItemPricesItemPrice();
		// Uses a single price at index 0, taken from disPrice as a double.
		itemPrice.setIndex(0);

		BigDecimal price = sku.getDisPrice();
		if (price == null) {
			return null;
		}
		itemPrice.setValue(price.doubleValue());

		// Sale mode 1 is priced per piece with the SKU's unit text and barcode ID 1; mode 2 is
		// priced per kilogram with barcode ID 2. Any other non-null mode keeps the price but sets
		// no unit code and no barcodes.
		Integer priceMethod =goods.getSaleMode();
		// if can't find price method, just ignore it
		if (priceMethod == null) {
			return null;
		}

		//1-按件销售；2-按重量销售
		if (priceMethod == 1) {
			itemPrice.setUnitOfMeasureCode(MeasureUnitEnum.PCS.value());
			itemPrice.setUnitDes(sku.getUnit());

			//条码
			Item.Barcodes bars = objectFactory.createItemBarcodes();
			bars.getBarcodeID().add(1);
			item.setBarcodes(bars);
		} else if (priceMethod == 2) {
			itemPrice.setUnitOfMeasureCode(MeasureUnitEnum.KGM.value());

			Item.Barcodes bars = objectFactory.createItemBarcodes();
			bars.getBarcodeID().add(2);
			item.setBarcodes(bars);
		}
		itemPrice.setPriceOverrideFlag(false);
		itemPrices.getItemPrice().add(itemPrice);
		item.setItemPrices(itemPrices);

		/*
		 * Description
		 */
		String pluName = sku.getSkuName();
		if (pluName == null) {
			return null;
		}
		Item.Descriptions descriptions = objectFactory.createItemDescriptions();

		Item.Descriptions.Description description = objectFactory.createItemDescriptionsDescription();
		description.setType(DescriptionTypeCodesEnums.ITEM_NAME);
		// Names longer than 255 characters are cut to the first 255, so a 300-character name keeps
		// characters 0 to 254.
		description.setValue(pluName.length() <= 255 ? pluName : pluName.substring(0, 255));

		descriptions.getDescription().add(description);

		// The second description points at the ExtraText record through the same PLU-based ID.
		description = objectFactory.createItemDescriptionsDescription();
		description.setType(DescriptionTypeCodesEnums.EXTRA_TEXT);
		description.setID(pluNo.intValue());
		descriptions.getDescription().add(description);
		item.setDescriptions(descriptions);

		// store default department
		item.setLocalStoreID("0");
		item.setDepartmentID(0);

		/*
		 * dates
		 */
		Item.Dates dates = objectFactory.createItemDates();
		// packed date 
		DateOffset packedDate = objectFactory.createDateOffset();
		// The packed date is always printed as YYMMDD; no offset value is set on it.
		packedDate.setType("PackedDate");
		packedDate.setUnitOfOffset("day");
		packedDate.setPrintEnabled(true);
		packedDate.setPrintFormat(PrintDateFormatEnums.YYMMDD.value());

		dates.getDateOffset().add(packedDate);

		// sell by date
		DateOffset sellByDate = objectFactory.createDateOffset();
		sellByDate.setType("SellBy");
		sellByDate.setUnitOfOffset("day");
		
		
		// A null shelf life adds no SellBy offset at all; zero or negative adds one with printing
		// disabled and no value.
		Integer shelfLife = sku.getShelfLife();
		if(shelfLife != null){
			if(shelfLife > 0){
				sellByDate.setPrintEnabled(true);
				
				/*
				 * 保质期单位：1-天，2-月，3-年
				 */
				String shelfLifeUnit = sku.getShelfLifeUnit();
				int sellBy = 0;
				
				// Units 2 and 3 are converted to days at 30 and 365 per unit, so 3 months gives 90
				// and 2 years gives 730. Unit 1 and any other or missing unit use the number as
				// days.
				if("1".equals(shelfLifeUnit)){
					sellBy = shelfLife;
				}else if("2".equals(shelfLifeUnit)){
					sellBy = shelfLife * 30;
				}else if("3".equals(shelfLifeUnit)){
					sellBy = shelfLife * 365;
				}else{
					sellBy = shelfLife;
				}
				sellByDate.setValue(String.valueOf(sellBy));
				packedDate.setPrintFormat(PrintDateFormatEnums.YYMMDD.value());
			}else{
				sellByDate.setPrintEnabled(false);
			}
			dates.getDateOffset().add(sellByDate);
		}
		

		item.setDates(dates);

		Integer status  = sku.getStatus();
		// Only status 4 sets the delete flag; other statuses leave it unset.
		if(status != null && status == 4){
			item.setDeleteFlag(true);
		}

		//ExtraText
		ExtraText.ETTexts etTexts = objectFactory.createExtraTextETTexts();

		// Adds four extra-text lines at indexes 0 to 3, all font size 21: product place, storage
		// condition, specification and pricetag template number.
		ETText etText = objectFactory.createETText();
		etText.setIndex(0);
		etText.setValue(sku.getProductPlace());
		etText.setFontSize(21);
		etTexts.getETText().add(etText);

		etText = objectFactory.createETText();
		etText.setIndex(1);
		etText.setValue(sku.getStorageCondition());
		etText.setFontSize(21);
		etTexts.getETText().add(etText);

		etText = objectFactory.createETText();
		etText.setIndex(2);
		etText.setValue(sku.getSpecification());
		etText.setFontSize(21);
		etTexts.getETText().add(etText);

		etText = objectFactory.createETText();
		etText.setIndex(3);
		etText.setValue(sku.getPricetagTemplateNum());
		etText.setFontSize(21);
		etTexts.getETText().add(etText);

		extraText.setETTexts(etTexts);


		PluEtImportWrapper importBean = new PluEtImportWrapper();
		importBean.setItem(item);
		importBean.setExtraText(extraText);

		return importBean;
	}
	
	/**
	 * Writes items and extra texts to numbered files in the destination folder, then the
	 * run-result file. Returns SUCCESSFUL only if every file was written; the first write or close
	 * error returns OUTPUT_DATAS_FAILED, and files already written stay in place.
	 */
	private int outputXml(MTImportConfiguration importConfiguration, Collection<PluEtImportWrapper> importGoods) {
		Writer writer = null;

		// Sets the batch size passed to ListUtils.partition; each resulting chunk becomes one Data
		// element and one file.
		int datasOnce = importConfiguration.getGeneratedDatasOnce();

		com.mt.mtstar.domain.scaleproxy.ObjectFactory objectFactory = new com.mt.mtstar.domain.scaleproxy.ObjectFactory();

		List<Data> itemDatas = new ArrayList<Data>();
		List<Data> extraTextDatas = new ArrayList<Data>();

		if (importGoods != null) {
			List<Item> items = new ArrayList<Item>();
			List<ExtraText> extraTexts = new ArrayList<ExtraText>();

			// Collects items and extra texts in the same order, keeping each Item aligned by
			// position with its ExtraText.
			for (PluEtImportWrapper goods : importGoods) {
				items.add(goods.getItem());
				extraTexts.add(goods.getExtraText());
			}

			List<List<Item>> splitItems = ListUtils.partition(items, datasOnce);

			for (List<Item> list : splitItems) {
				Data data = objectFactory.createData();
				data.getItem().addAll(list);
				itemDatas.add(data);
			}

			List<List<ExtraText>> splitExtraTexts = ListUtils.partition(extraTexts, datasOnce);

			for (List<ExtraText> list : splitExtraTexts) {
				Data data = objectFactory.createData();
				data.getExtraText().addAll(list);
				extraTextDatas.add(data);
			}
		}

		String destFolder = importConfiguration.getDestDataFolder();
		// The destination type is lowercased for the file extension, so XML gives Item1.xml,
		// Item2.xml and so on, numbered from 1.
		String destDataType = importConfiguration.getDestDataType().toLowerCase();
		String filePath;

		if (!itemDatas.isEmpty()) {
			for (int i = 0; i < itemDatas.size(); i++) {
				filePath = new StringBuilder().append(destFolder).append(File.separator).append("Item").append(i + 1)
						.append(".").append(destDataType).toString();
				try {

					// The project's FileUtils.createFile is applied to the target before a UTF-8
					// writer is opened on it.
					File file = com.mt.mtstar.common.util.FileUtils.createFile(new File(filePath));
					writer =new BufferedWriter( new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));

					// Each Data chunk is marshalled with the inherited marshaller, and the writer
					// is closed in finally whether or not marshalling succeeded.
					marshaller.marshal(itemDatas.get(i), new StreamResult(writer));
				} catch (IOException e) {
					logger.error(new StringBuilder("error in outputing xml files.").append(e).toString());
					return ImportTaskReturnCode.OUTPUT_DATAS_FAILED.value();
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							logger.error(new StringBuilder("error in outputing xml files.").append(e).toString());
							return ImportTaskReturnCode.OUTPUT_DATAS_FAILED.value();
						}
					}
				}
			}
		}

		if (!extraTextDatas.isEmpty()) {
			for (int i = 0; i < itemDatas.size(); i++) {
				filePath = new StringBuilder().append(destFolder).append(File.separator).append("ExtraText")
						.append(i + 1).append(".").append(destDataType).toString();
				try {

					File file = com.mt.mtstar.common.util.FileUtils.createFile(new File(filePath));
					writer =new BufferedWriter( new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));

					marshaller.marshal(extraTextDatas.get(i), new StreamResult(writer));
				} catch (IOException e) {
					logger.error(new StringBuilder("error in outputing xml files.").append(e).toString());
					return ImportTaskReturnCode.OUTPUT_DATAS_FAILED.value();
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							logger.error(new StringBuilder("error in outputing xml files.").append(e).toString());
							return ImportTaskReturnCode.OUTPUT_DATAS_FAILED.value();
						}
					}
				}
			}
		}

		// The run result counts every deduplicated wrapper as succeeded and none as failed;
		// records that convert rejected are not in the total.
		String resultFilePath = importConfiguration.getRunResultFilePath();
		com.mt.mtstar.domain.importproxy.ObjectFactory importFactory = new com.mt.mtstar.domain.importproxy.ObjectFactory();
		MTRunResult mtRunResult = importFactory.createMTRunResult();

		MTResult mtResult = importFactory.createMTResult();
		// importGoods is the map's values() view passed by doImport, never null there.
		mtResult.setTotalCount(importGoods.size());
		mtResult.setSucceededCount(importGoods.size());
		mtResult.setFailedCount(0);

		mtRunResult.setMTResult(mtResult);

		MTRunDetails mtRunDetails = importFactory.createMTRunDetails();
		mtRunResult.setMTRunDetails(mtRunDetails);
		try {
			File file = com.mt.mtstar.common.util.FileUtils.createFile(new File(resultFilePath));
			writer =new BufferedWriter( new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));

			// The run result goes through importMarshaller, not the marshaller used for the data
			// files.
			importMarshaller.marshal(mtRunResult, new StreamResult(writer));
		} catch (IOException e) {
			logger.error(new StringBuilder("error in outputing xml files.").append(e).toString());
			return ImportTaskReturnCode.OUTPUT_DATAS_FAILED.value();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					logger.error(new StringBuilder("error in outputing xml files.").append(e).toString());
					return ImportTaskReturnCode.OUTPUT_DATAS_FAILED.value();
				}
			}
		}

		return ImportTaskReturnCode.SUCCESSFUL.value();
	}
}
