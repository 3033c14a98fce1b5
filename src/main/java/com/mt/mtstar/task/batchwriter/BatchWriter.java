/*
 * Abstract writer that turns scale data into table rows and inserts them with one JDBC batch, and
 * also moves or deletes a table's rows by folder. Subclasses supply the table name and insert
 * statement, and implement toRows. convertFromProxy appends rows to an in-memory cache,
 * batchCreate inserts all cached rows, and clearCache empties the cache. batchCreate does not
 * clear the cache, so callers call clearCache between batches, or the same rows are inserted
 * again.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.domain.entity.DataFolder;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.service.data.DataFolderService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 将秤数据(Data)转换为数据表的行并批量写入；按folder号删除、移动行
 */
public abstract class BatchWriter {

    @Resource
    protected JdbcTemplate jdbcTemplate;

    @Resource
    protected DataFolderService dataFolderService;

    private final String tableName;

    private final String insertSql;

    /**
     * Rows waiting for batchCreate; each array must match the insert statement's placeholders in
     * order. The cache is a plain ArrayList shared by all calls on one instance.
     */
    private final List<Object[]> cache = new ArrayList<Object[]>();

    protected BatchWriter(String tableName, String insertSql) {
        this.tableName = tableName;
        this.insertSql = insertSql;
    }

    /**
     * 共用base的数据库连接，缓存各自独立
     */
    protected BatchWriter(BatchWriter base) {
        this(base.tableName, base.insertSql);
        this.jdbcTemplate = base.jdbcTemplate;
        this.dataFolderService = base.dataFolderService;
    }

    /**
     * @param deletedFolderNo 带删除标志的数据所放的folder
     */
    protected abstract List<Object[]> toRows(Data data, Date now, int folderNo, int deletedFolderNo, List<Object> args);

    public void convertFromProxy(Data data, Date now, int folderNo, int deletedFolderNo, List<Object> args) {
        cache.addAll(toRows(data, now, folderNo, deletedFolderNo, args));
    }

    public void batchCreate() {
        jdbcTemplate.batchUpdate(insertSql, cache);
    }

    public void clearCache() {
        cache.clear();
    }

    public void deleteByFolder(int folderNo, List<Object> args) {
        // Removes every row of this writer's table in the folder; the table name comes from the
        // constructor, and the folder number is bound as a parameter.
        jdbcTemplate.update("delete from " + tableName + " where folderNo = ?", folderNo);
    }

    public void changeFolderNo(int fromFolderNo, int toFolderNo) {
        jdbcTemplate.update("update " + tableName + " set folderNo = ? where folderNo = ?", toFolderNo, fromFolderNo);
    }

    /**
     * 新建folder，已存在时更新其时间
     */
    public void touchFolder(String dataType, int folderNo, String creator) {
        // Looks the folder up by number and content type and reuses the first match, or else
        // builds a new one; mDatetime comes from the clock here, not from the import's now.
        List<DataFolder> folders = dataFolderService.list(new CommonFilter().addExact("folderNo", folderNo).addExact("contentType", dataType), null);
        DataFolder folder = folders.isEmpty() ? new DataFolder() : folders.get(0);
        folder.setFolderNo(folderNo);
        folder.setContentType(dataType);
        folder.setCreator(creator);
        folder.setmDatetime(new Date());
        if (folders.isEmpty()) {
            dataFolderService.create(folder);
        } else {
            dataFolderService.update(folder);
        }
    }

    /**
     * 本次写入(时间为now)且同步状态为syncStatus的行数
     */
    public int getRealUpdateCount(int folderNo, String tableName, Date now, int syncStatus) {
        // Counts in the tableName argument, not this writer's table; mDatetime must equal now
        // exactly, which picks out rows stamped with that now by toRows.
        return jdbcTemplate.queryForObject("select count(*) from " + tableName + " where folderNo = ? and mDatetime = ? and syncStatus = ?",
                Integer.class, folderNo, now, syncStatus);
    }
}
