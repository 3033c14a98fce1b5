/*
 * Writer for the plu table: each Item in the scale data becomes one row of 21 values, in the order
 * of the insert statement's columns. Lists are reduced to single columns: most take their first
 * entry, while descriptions and dates keep the last entry of each kind. Items flagged for deletion
 * go to deletedFolderNo instead of folderNo.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.common.constant.SyncStatusEnum;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.DateOffset;
import com.mt.mtstar.domain.scaleproxy.DescriptionTypeCodesEnums;
import com.mt.mtstar.domain.scaleproxy.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 商品(Item)写入PLU表；args为[同步状态, 创建者]
 */
@Component
public class PluBatchWriter extends BatchWriter {

    public PluBatchWriter() {
        super("plu", "insert into plu (folderNo, localStoreId, departmentId, pluNo, itemName, alternativeItemId, etNo, itemGroupId, categoryId,"
                + " barcodeId, labelFormatId, price, unitOfMeasure, unitDes, sellBy, sellByPrintEnabled, sellByPrintFormat, packedDatePrintFormat,"
                + " syncStatus, creator, mDatetime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    protected PluBatchWriter(PluBatchWriter base) {
        super(base);
    }

    @Override
    protected List<Object[]> toRows(Data data, Date now, int folderNo, int deletedFolderNo, List<Object> args) {
        // Missing or empty args fall back to UNSYNCHRONIZED, and creator stays null unless a
        // second element is given; e.g. args holding only a status give that status and a null
        // creator.
        Object syncStatus = args == null || args.isEmpty() ? SyncStatusEnum.UNSYNCHRONIZED.value() : args.get(0);
        Object creator = args == null || args.size() < 2 ? null : args.get(1);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Item item : data.getItem()) {
            String itemName = null;
            Integer etNo = null;
            if (item.getDescriptions() != null) {
                for (Item.Descriptions.Description description : item.getDescriptions().getDescription()) {
                    // Any description that is not ITEM_NAME is taken as the ET reference; when
                    // there are several of a kind, the last one wins.
                    if (description.getType() == DescriptionTypeCodesEnums.ITEM_NAME) {
                        itemName = description.getValue();
                    } else {
                        etNo = description.getID();
                    }
                }
            }
            // Only the first price is used; its value, unit code and unit text fill three columns,
            // or all three stay null.
            Item.ItemPrices.ItemPrice price = item.getItemPrices() == null ? null : first(item.getItemPrices().getItemPrice());
            DateOffset sellBy = null;
            DateOffset packedDate = null;
            if (item.getDates() != null) {
                for (DateOffset date : item.getDates().getDateOffset()) {
                    // A SellBy date fills the sell-by columns; any other type counts as the packed
                    // date, and only its print format is stored.
                    if ("SellBy".equals(date.getType())) {
                        sellBy = date;
                    } else {
                        packedDate = date;
                    }
                }
            }
            Item.LabelFormats.LabelFormatID labelFormat = item.getLabelFormats() == null ? null : first(item.getLabelFormats().getLabelFormatID());
            // Boolean.TRUE.equals treats a null delete flag as not deleted, so such an item goes
            // to folderNo.
            rows.add(new Object[] { Boolean.TRUE.equals(item.isDeleteFlag()) ? deletedFolderNo : folderNo, item.getLocalStoreID(),
                    item.getDepartmentID(), item.getPLU(), itemName,
                    item.getAlternativeItemIDs() == null ? null : first(item.getAlternativeItemIDs().getAlternativeItemID()), etNo,
                    item.getItemGroupID(), item.getCategoryIDs() == null ? null : first(item.getCategoryIDs().getCategoryID()),
                    item.getBarcodes() == null ? null : first(item.getBarcodes().getBarcodeID()), labelFormat == null ? null : labelFormat.getValue(),
                    price == null ? null : price.getValue(), price == null ? null : price.getUnitOfMeasureCode(), price == null ? null : price.getUnitDes(),
                    sellBy == null ? null : sellBy.getValue(), sellBy == null ? null : sellBy.isPrintEnabled(), sellBy == null ? null : sellBy.getPrintFormat(),
                    packedDate == null ? null : packedDate.getPrintFormat(), syncStatus, creator, now });
        }
        return rows;
    }

    /**
     * An empty list yields null, so an absent part becomes a null column.
     */
    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
