/*
 * Subclass that makes PluBatchWriter's protected copy constructor public, so other packages can
 * build writers from an existing one.
 */
package com.mt.mtstar.task.batchwriter.adaptor;

import com.mt.mtstar.task.batchwriter.PluBatchWriter;

/**
 * 一次导入调用所用的PLU写入器：共用base的数据库连接，缓存各自独立
 */
public class VanguardStorePluBatchWriter extends PluBatchWriter {

    public VanguardStorePluBatchWriter(PluBatchWriter base) {
        super(base);
    }
}
