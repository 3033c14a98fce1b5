/*
 * Holds one Item together with its ExtraText so both travel as one value; either stays null until
 * set.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.Item;

/**
 * 一件商品及其附加文本
 */
public class PluEtImportWrapper {

    private Item item;

    private ExtraText extraText;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public ExtraText getExtraText() {
        return extraText;
    }

    public void setExtraText(ExtraText extraText) {
        this.extraText = extraText;
    }
}
