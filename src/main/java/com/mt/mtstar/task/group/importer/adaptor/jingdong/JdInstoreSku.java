/*
 * Serializable value bean for one SKU's store data. Every field is a nullable wrapper or String
 * with a plain getter and setter, and nothing is validated or derived here. Shelf life comes as
 * two separate fields, a number and a unit code, which readers must combine.
 */
package com.mt.mtstar.task.group.importer.adaptor.jingdong;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品的门店信息：价格、单位、名称、保质期(单位：1-天，2-月，3-年)、状态及附加文本
 */
public class JdInstoreSku implements Serializable {

    /**
     * Set explicitly so the serialized form does not depend on the default value the JVM would
     * compute.
     */
    private static final long serialVersionUID = 1L;

    /**
     * BigDecimal keeps the price as an exact decimal, with no rounding here.
     */
    private BigDecimal disPrice;

    private String unit;

    private String skuName;

    /**
     * An Integer, so it may be null and must be checked before unboxing.
     */
    private Integer shelfLife;

    /**
     * Held as a String, so its codes are compared as text, not as numbers.
     */
    private String shelfLifeUnit;

    private Integer status;

    private String productPlace;

    private String storageCondition;

    private String specification;

    private String pricetagTemplateNum;

    public BigDecimal getDisPrice() {
        return disPrice;
    }

    public void setDisPrice(BigDecimal disPrice) {
        this.disPrice = disPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public Integer getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(Integer shelfLife) {
        this.shelfLife = shelfLife;
    }

    public String getShelfLifeUnit() {
        return shelfLifeUnit;
    }

    public void setShelfLifeUnit(String shelfLifeUnit) {
        this.shelfLifeUnit = shelfLifeUnit;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getProductPlace() {
        return productPlace;
    }

    public void setProductPlace(String productPlace) {
        this.productPlace = productPlace;
    }

    public String getStorageCondition() {
        return storageCondition;
    }

    public void setStorageCondition(String storageCondition) {
        this.storageCondition = storageCondition;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getPricetagTemplateNum() {
        return pricetagTemplateNum;
    }

    public void setPricetagTemplateNum(String pricetagTemplateNum) {
        this.pricetagTemplateNum = pricetagTemplateNum;
    }
}
