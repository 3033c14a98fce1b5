/*
 * Writer for the et table: each ExtraText in the scale data becomes one row, with its indexed
 * texts laid out in four text columns.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.common.constant.SyncStatusEnum;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ETText;
import com.mt.mtstar.domain.scaleproxy.ExtraText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 附加文本(ExtraText)写入ET表，第0至3段文本为text1至text4
 */
@Component
public class EtBatchWriter extends BatchWriter {

    public EtBatchWriter() {
        super("et", "insert into et (folderNo, localStoreId, departmentId, etNo, itemGroupId, text1, text2, text3, text4, syncStatus, mDatetime)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    protected EtBatchWriter(EtBatchWriter base) {
        super(base);
    }

    @Override
    protected List<Object[]> toRows(Data data, Date now, int folderNo, int deletedFolderNo, List<Object> args) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (ExtraText extraText : data.getExtraText()) {
            String[] texts = new String[4];
            if (extraText.getETTexts() != null) {
                for (ETText text : extraText.getETTexts().getETText()) {
                    // Only indexes 0 to 3 are kept, and null or other indexes are skipped; a later
                    // text with the same index overwrites an earlier one. Example: texts at index
                    // 1 and 5 fill text2 only, leaving text1, text3 and text4 null.
                    if (text.getIndex() != null && text.getIndex() >= 0 && text.getIndex() < texts.length) {
                        texts[text.getIndex()] = text.getValue();
                    }
                }
            }
            // Every row is stamped UNSYNCHRONIZED and now, and goes to folderNo whatever
            // deletedFolderNo is.
            rows.add(new Object[] { folderNo, extraText.getLocalStoreID(), extraText.getDepartmentID(), extraText.getID(), extraText.getItemGroupID(),
                    texts[0], texts[1], texts[2], texts[3], SyncStatusEnum.UNSYNCHRONIZED.value(), now });
        }
        return rows;
    }
}
