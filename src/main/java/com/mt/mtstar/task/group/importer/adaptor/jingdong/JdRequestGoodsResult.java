/*
 * Holds one goods record deserialized from the JSON import file: SKU id, sale mode,
 * weight-packager flag (false unless set), in-store SKU details and barcode relations.
 * MtJingDongImportAdaptor.convert reads only skuId, saleMode and instoreSku.
 */
package com.mt.mtstar.task.group.importer.adaptor.jingdong;

import java.io.Serializable;
import java.util.List;

public class JdRequestGoodsResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long skuId;
    /**
     * In convert, 1 means priced per piece and 2 per kilogram; null drops the record.
     */
    private Integer saleMode;
    private Boolean isWeightPackager = false;
    private JdInstoreSku instoreSku;
    private List<JdSkuBarCodeRelation> relationList;

    public Long getSkuId() {
        return skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    public Integer getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Integer saleMode) {
        this.saleMode = saleMode;
    }

    public Boolean getIsWeightPackager() {
        return isWeightPackager;
    }

    public void setIsWeightPackager(Boolean isWeightPackager) {
        this.isWeightPackager = isWeightPackager;
    }

    public JdInstoreSku getInstoreSku() {
        return instoreSku;
    }

    public void setInstoreSku(JdInstoreSku instoreSku) {
        this.instoreSku = instoreSku;
    }

    public List<JdSkuBarCodeRelation> getRelationList() {
        return relationList;
    }

    public void setRelationList(List<JdSkuBarCodeRelation> relationList) {
        this.relationList = relationList;
    }

}
