/*
 * Serializable type with no fields besides its serialVersionUID.
 */
package com.mt.mtstar.task.group.importer.adaptor.jingdong;

import java.io.Serializable;

/**
 * 商品与条码的关系；导入不使用其内容
 */
public class JdSkuBarCodeRelation implements Serializable {

    private static final long serialVersionUID = 1L;
}
