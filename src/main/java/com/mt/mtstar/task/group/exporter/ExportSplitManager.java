/*
 * Writes the PLU and ET rows of the configured folders to numbered scale-data XML files under the
 * split folder of the export directory, one file per batch. doSplit reads folder numbers and
 * export types from the export config and runs one query per matching type. It hands the rows to
 * write together with a converter, toItem for plu rows or toExtraText for et rows, which fills one
 * Data object per batch. ExportParseManager later reads these files back by the same scale-key
 * prefix. Any exception turns the whole run into FAILED, and files already written by then stay on
 * disk.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.ListUtils;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.DateOffset;
import com.mt.mtstar.domain.scaleproxy.DescriptionTypeCodesEnums;
import com.mt.mtstar.domain.scaleproxy.ETText;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.oxm.Marshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 将所选folder的PLU、ET数据按BATCH_SIZE件一个文件写出为秤数据XML(split/Item1.xml、split/ExtraText1.xml …)
 */
@Component
public class ExportSplitManager {

    private static final Logger logger = LoggerFactory.getLogger(ExportSplitManager.class);

    /**
     * Shared with ExportParseManager, which reads the files from the same folder name under
     * EXPORT_DIR_PATH.
     */
    public static final String SPLIT_FOLDER_NAME = "split";

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Resource(name = "jaxb2Marshaller")
    private Marshaller marshaller;

    /**
     * The result is SUCCESSFUL only if every listed type was queried and written without an
     * exception. A null config returns the bean as loadConfig left it.
     */
    public ExportStatusBean doSplit(ExportParam exportParam) {
        ExportStatusBean statusBean = new ExportStatusBean();
        statusBean.setId(exportParam.getTaskId());
        Properties config = ExportFileGenerator.loadConfig(statusBean);
        if (config == null) {
            return statusBean;
        }
        try {
            List<Integer> folderNos = new ArrayList<Integer>();
            for (String folderNo : StringUtils.commaDelimitedListToStringArray(config.getProperty(ExportFileGenerator.KEY_FOLDER_NOS))) {
                // Each number is trimmed first, so "1, 2" works. A non-numeric entry throws
                // NumberFormatException, and the run ends FAILED before any query.
                folderNos.add(Integer.valueOf(folderNo.trim()));
            }
            NamedParameterJdbcTemplate namedJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
            // NamedParameterJdbcTemplate expands the list into one placeholder per folder number
            // inside the in clause.
            Map<String, Object> folderParam = Collections.singletonMap("folderNos", folderNos);
            ObjectFactory objectFactory = new ObjectFactory();
            // Types are matched after trimming. A type other than PLU or ET is ignored, and a type
            // listed twice is queried and written again under the same file names.
            for (String type : StringUtils.commaDelimitedListToStringArray(config.getProperty(ExportFileGenerator.KEY_EXPORT_TYPES))) {
                if (DataTypeEnum.PLU.value().equals(type.trim())) {
                    // The order by decides which rows share a batch file. All matching rows are
                    // loaded into memory at once before batching.
                    write(namedJdbcTemplate.queryForList("select * from plu where folderNo in (:folderNos) order by folderNo, localStoreId, pluNo",
                            folderParam), (data, row) -> data.getItem().add(toItem(row, objectFactory)), DataTypeEnum.PLU.scaleKeyType());
                } else if (DataTypeEnum.ET.value().equals(type.trim())) {
                    write(namedJdbcTemplate.queryForList("select * from et where folderNo in (:folderNos) order by folderNo, localStoreId, etNo",
                            folderParam), (data, row) -> data.getExtraText().add(toExtraText(row, objectFactory)), DataTypeEnum.ET.scaleKeyType());
                }
            }
            statusBean.setResult(TaskResultEnum.SUCCESSFUL.value());
        } catch (Exception e) {
            logger.error("Exception while splitting export data.", e);
            statusBean.setResult(TaskResultEnum.FAILED.value());
            statusBean.setResultDetail(TaskResultDetailEnum.EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR.value());
        }
        return statusBean;
    }

    /**
     * 每BATCH_SIZE行写出一个文件：split/Item1.xml、split/Item2.xml …
     */
    private void write(List<Map<String, Object>> rows, BiConsumer<Data, Map<String, Object>> adder, String scaleKeyType) throws Exception {
        // Each batch becomes its own file, numbered from 1 in batch order. For example, a batch
        // size of 500 and 1200 rows cut into consecutive chunks give files 1, 2 and 3 holding 500,
        // 500 and 200 entries. If partition yields no batch, no file is written.
        List<List<Map<String, Object>>> batches = ListUtils.partition(rows, ExporterSubTask.BATCH_SIZE);
        for (int i = 0; i < batches.size(); i++) {
            // A fresh Data per batch limits each file to its own rows; a shared object would make
            // later files repeat earlier rows.
            Data data = new ObjectFactory().createData();
            for (Map<String, Object> row : batches.get(i)) {
                adder.accept(data, row);
            }
            // The path is EXPORT_DIR_PATH, then split, then the scale key plus the batch number
            // and .xml. An exception here stops the remaining batches and types.
            File file = FileUtils.createFile(new File(ExporterSubTask.EXPORT_DIR_PATH + SPLIT_FOLDER_NAME + File.separator + scaleKeyType + (i + 1) + ".xml"));
            marshaller.marshal(data, new StreamResult(file));
        }
    }

    /**
     * Maps one plu row to an Item by column name. The casts assume each column arrives as the Java
     * type named, and a mismatch throws ClassCastException, which fails the whole split.
     */
    private Item toItem(Map<String, Object> row, ObjectFactory objectFactory) {
        Item item = objectFactory.createItem();
        item.setPLU((Integer) row.get("pluNo"));
        item.setLocalStoreID((String) row.get("localStoreId"));
        // A missing departmentId is written as 0 rather than left null.
        item.setDepartmentID(row.get("departmentId") == null ? 0 : (Integer) row.get("departmentId"));
        item.setItemGroupID((Integer) row.get("itemGroupId"));
        Item.Descriptions descriptions = objectFactory.createItemDescriptions();
        Item.Descriptions.Description name = objectFactory.createItemDescriptionsDescription();
        // The item-name description is added for every row, even when itemName is null.
        name.setType(DescriptionTypeCodesEnums.ITEM_NAME);
        name.setValue((String) row.get("itemName"));
        descriptions.getDescription().add(name);
        // The extra-text reference is added only when the row has an etNo; its ID is the same
        // number that toExtraText writes as the ExtraText ID.
        if (row.get("etNo") != null) {
            Item.Descriptions.Description extraText = objectFactory.createItemDescriptionsDescription();
            extraText.setType(DescriptionTypeCodesEnums.EXTRA_TEXT);
            extraText.setID((Integer) row.get("etNo"));
            descriptions.getDescription().add(extraText);
        }
        item.setDescriptions(descriptions);
        // Optional sections like this one are built only when the column has a value, so rows
        // without it produce no such element.
        if (row.get("alternativeItemId") != null) {
            item.setAlternativeItemIDs(objectFactory.createItemAlternativeItemIDs());
            item.getAlternativeItemIDs().getAlternativeItemID().add((String) row.get("alternativeItemId"));
        }
        Item.ItemPrices.ItemPrice price = objectFactory.createItemItemPricesItemPrice();
        // Exactly one price is written, at index 0, and a null price becomes 0.0.
        price.setIndex(0);
        price.setValue(row.get("price") == null ? 0d : (Double) row.get("price"));
        price.setUnitOfMeasureCode((String) row.get("unitOfMeasure"));
        price.setUnitDes((String) row.get("unitDes"));
        item.setItemPrices(objectFactory.createItemItemPrices());
        item.getItemPrices().getItemPrice().add(price);
        Item.Dates dates = objectFactory.createItemDates();
        DateOffset sellBy = objectFactory.createDateOffset();
        // The sell-by date is always a day offset, with its value and print settings taken from
        // the row.
        sellBy.setType("SellBy");
        sellBy.setUnitOfOffset("day");
        sellBy.setValue((String) row.get("sellBy"));
        sellBy.setPrintEnabled((Boolean) row.get("sellByPrintEnabled"));
        sellBy.setPrintFormat((String) row.get("sellByPrintFormat"));
        dates.getDateOffset().add(sellBy);
        DateOffset packedDate = objectFactory.createDateOffset();
        packedDate.setType("PackedDate");
        // The packed date is print-enabled for every row; only its format comes from the row.
        packedDate.setPrintEnabled(true);
        packedDate.setPrintFormat((String) row.get("packedDatePrintFormat"));
        dates.getDateOffset().add(packedDate);
        item.setDates(dates);
        if (row.get("categoryId") != null) {
            item.setCategoryIDs(objectFactory.createItemCategoryIDs());
            item.getCategoryIDs().getCategoryID().add((Integer) row.get("categoryId"));
        }
        if (row.get("barcodeId") != null) {
            item.setBarcodes(objectFactory.createItemBarcodes());
            item.getBarcodes().getBarcodeID().add((Integer) row.get("barcodeId"));
        }
        // The label format also uses index 0, like the single price.
        if (row.get("labelFormatId") != null) {
            Item.LabelFormats.LabelFormatID labelFormat = objectFactory.createItemLabelFormatsLabelFormatID();
            labelFormat.setIndex(0);
            labelFormat.setValue((Integer) row.get("labelFormatId"));
            item.setLabelFormats(objectFactory.createItemLabelFormats());
            item.getLabelFormats().getLabelFormatID().add(labelFormat);
        }
        return item;
    }

    /**
     * Maps one et row to an ExtraText whose ID is the row's etNo.
     */
    private ExtraText toExtraText(Map<String, Object> row, ObjectFactory objectFactory) {
        ExtraText extraText = objectFactory.createExtraText();
        extraText.setID((Integer) row.get("etNo"));
        extraText.setLocalStoreID((String) row.get("localStoreId"));
        extraText.setDepartmentID(row.get("departmentId") == null ? 0 : (Integer) row.get("departmentId"));
        extraText.setItemGroupID((Integer) row.get("itemGroupId"));
        extraText.setETTexts(objectFactory.createExtraTextETTexts());
        // Always writes four text entries, indexes 0 to 3, taken from columns text1 to text4,
        // including entries whose column is null.
        for (int i = 0; i < 4; i++) {
            ETText text = objectFactory.createETText();
            text.setIndex(i);
            text.setValue((String) row.get("text" + (i + 1)));
            extraText.getETTexts().getETText().add(text);
        }
        return extraText;
    }
}
