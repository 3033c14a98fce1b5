/*
 * Subclass that makes EtBatchWriter's protected copy constructor public, so other packages can
 * build writers from an existing one.
 */
package com.mt.mtstar.task.batchwriter.adaptor;

import com.mt.mtstar.task.batchwriter.EtBatchWriter;

/**
 * 一次导入调用所用的ET写入器：共用base的数据库连接，缓存各自独立
 */
public class VanguardStoreEtBatchWriter extends EtBatchWriter {

    public VanguardStoreEtBatchWriter(EtBatchWriter base) {
        super(base);
    }
}
