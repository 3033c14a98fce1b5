/*
 * Electronic receipt entity with no accessors. Reports reach its columns only by field name, so
 * renaming a field changes the keys that code such as TransactionLogBeanConverter looks up, for
 * example logType.
 */
package com.mt.mtstar.domain.entity;

import java.util.Date;

import javax.persistence.Entity;

/**
 * 电子小票记录，报表按字段名投影读取
 */
@Entity
public class TransactionLog extends BaseEntity {

    private Date ticketTradeTime;

    private String flowNo;

    private Integer detailsFlowNo;

    private Integer logType;

    private Integer detailsVatId;

    private Integer subNo;

    private Integer subtotalVatId;

    private Integer paymentSeqNo;

    private Integer storeNo;

    private Integer scaleNo;

    private Integer pluNo;

    private String pluName;

    private Double weight;

    private Double unitPrice;

    private Double totalPrice;

    private Short isPriceChanged;
}
