/*
 * Runs the Vanguard store import steps on Spring's async executor, so several stores, data types
 * and files can be handled at once. queryParsePluEtByStore reads rows from a customer database
 * with a SQL string supplied by the caller, and turns them into PLU/ET wrappers keyed by
 * department and PLU. parseAndWriteToDatabase hands each parsed XML file to XmlConvertInserter and
 * waits for all of them. Only then does it move the staged rows from folder -999 into the target
 * folder, recreate that folder and record the write count. Both methods catch every Throwable and
 * report through the returned result object instead of throwing, so callers must check
 * isSuccessful.
 */
package com.mt.mtstar.task.group.importer.writemanager;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.jms.ImportWriteStatusBean;
import com.mt.mtstar.task.batchwriter.BatchWriter;
import com.mt.mtstar.task.batchwriter.adaptor.VanguardStoreEtBatchWriter;
import com.mt.mtstar.task.batchwriter.adaptor.VanguardStorePluBatchWriter;
import com.mt.mtstar.task.group.importer.adaptor.ImportAdaptorAsyncParseResultDto;
import com.mt.mtstar.task.group.importer.adaptor.ImportAdaptorAsyncWriteResultDto;
import com.mt.mtstar.task.group.importer.adaptor.MTVanguardStoreImportAdaptor;
import com.mt.mtstar.task.group.importer.adaptor.PluEtImportWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

@Component
public class VanguardStoreAsyncHelper
{
    private static final Logger logger = LoggerFactory.getLogger(VanguardStoreAsyncHelper.class);

    /**
     * Injected Spring proxy, so each processXml call is sent to the async executor and returns its
     * Future at once.
     */
    @Resource
    private XmlConvertInserter xmlConvertInserter;

    /**
     * The result is wrapped in an already completed AsyncResult, and the caller's Future completes
     * when this body finishes on the executor thread. On failure the wrappers stay unset and the
     * return code is EXECUTE_QUERY_ERROR.
     */
    @Async
    public Future<ImportAdaptorAsyncParseResultDto> queryParsePluEtByStore(NamedParameterJdbcTemplate jdbcTemplate, String dataSql, Integer storeNo)
    {
        Map<String, PluEtImportWrapper> importMap = new HashMap<String, PluEtImportWrapper>();
        ImportAdaptorAsyncParseResultDto result = new ImportAdaptorAsyncParseResultDto();
        try
        {
            long beginFetch = System.currentTimeMillis();
            // An empty parameter source is passed, so dataSql must run without named placeholders;
            // the whole result set is held in memory before parsing starts.
            List<Map<String, Object>> list = jdbcTemplate.queryForList(dataSql, new MapSqlParameterSource());
            long endFetch = System.currentTimeMillis();
            logger.debug(endFetch - beginFetch + " ms to fetch rows from customer database.");

            long beginParse = System.currentTimeMillis();
            MTVanguardStoreImportAdaptor importAdaptor = new MTVanguardStoreImportAdaptor();
            for (int i = 0; i < list.size(); i++)
            {
                // convert may return null for a row; such rows are skipped and never reach the
                // map.
                PluEtImportWrapper vanguardImportBean = importAdaptor.convert(list.get(i));
                if (vanguardImportBean != null)
                {
                    // 设置店铺号
                    vanguardImportBean.getItem().setLocalStoreID(CheckUtils.checkInteger(storeNo, 0).toString());
                    // The item and its extra text get the same store number, so the PLU and its ET
                    // stay tied to one store.
                    vanguardImportBean.getExtraText().setLocalStoreID(CheckUtils.checkInteger(storeNo, 0).toString());

                    // The key is department and PLU, for example "3,100". A later row with the
                    // same key replaces the earlier one in the HashMap, so only the last duplicate
                    // is kept and the result can hold fewer wrappers than there were rows.
                    String key = vanguardImportBean.getItem().getDepartmentID() + "," + vanguardImportBean.getItem().getPLU();
                    importMap.put(key, vanguardImportBean);
                }
            }
            long endParse = System.currentTimeMillis();
            logger.debug(endParse - beginParse + " ms to parse rows.");
            result.setSuccessful(true);
            // These are the HashMap's values, so the wrappers do not keep the order of the query
            // rows.
            result.setWrappers(importMap.values());
        }
        catch (Throwable e)
        {
            logger.error("Exception querying and parsing PLU and ET.", e);
            result.setSuccessful(false);
            result.setReturnCode(ImportTaskReturnCode.EXECUTE_QUERY_ERROR.value());
        }
        return new AsyncResult<ImportAdaptorAsyncParseResultDto>(result);
    }

    /**
     * The entry's import type must be PLU or ET, and baseWriter must be the matching Vanguard
     * store writer, because the folder move below casts it.
     */
    @Async
    public Future<ImportAdaptorAsyncWriteResultDto> parseAndWriteToDatabase(Date now, Map.Entry<String, ImportExportContentInfoDto> entry, BatchWriter baseWriter,
            Collection<File> destDataFiles, ImportWriteStatusBean writeStatusBean, String tableName, String creator, List<Object> importArgs)
    {
        ImportAdaptorAsyncWriteResultDto result = new ImportAdaptorAsyncWriteResultDto();
        result.setWriteStatusBean(writeStatusBean);

        String dataType = entry.getValue().getImportType();
        int folderNo = CheckUtils.checkInteger(entry.getValue().getFolderNo());

        try
        {
            // BEGIN xml convert invoke
            List<Future<Boolean>> resultList = new ArrayList<Future<Boolean>>();
            for (File dataFile : destDataFiles)
            {
                // Every file is submitted before any is awaited, so the inserts into staging
                // folder -999 run in parallel.
                resultList.add(xmlConvertInserter.processXml(now, dataType, dataFile, baseWriter, importArgs));
            }
            logger.info("BEGIN async {} xml file join.", dataType);
            for (Future<Boolean> r : resultList)
            {
                // get blocks in submission order. The first false ends the method with failure
                // before the target folder is touched, and later futures are not awaited. An
                // exception thrown by get falls to the Throwable handler.
                if (!r.get())
                {
                    result.setSuccessful(false);
                    return new AsyncResult<ImportAdaptorAsyncWriteResultDto>(result);
                }
            }
            logger.info("END async {} xml file join.", dataType);

            // 对于VanguardStore, 需要在所有数据导入数据库之后, 再最终处理DataFolder
            // 0. 删除DataFolder
            long begin = System.currentTimeMillis();
            // The target folder's old rows must be deleted before the staged rows are moved in; in
            // the reverse order this delete would also remove the new import.
            baseWriter.deleteByFolder(folderNo, importArgs);
            long endA = System.currentTimeMillis();
            logger.info("{} ms to delete target {} folder.", endA - begin, dataType);

            // 1. 调整DATA的DATA_GROUP_NO. -999为BIZ的ORIGINAL标志.
            if (DataTypeEnum.PLU.value().equals(dataType))
            {
                ((VanguardStorePluBatchWriter) baseWriter).changeFolderNo(-999, folderNo);
            }
            else if (DataTypeEnum.ET.value().equals(dataType))
            {
                ((VanguardStoreEtBatchWriter) baseWriter).changeFolderNo(-999, folderNo);
            }
            long endB = System.currentTimeMillis();
            logger.info("{} ms to change folder.", endB - endA, dataType);

            // 2. 新建DataFolder
            baseWriter.touchFolder(dataType, folderNo, creator);

            // 状态生成
            writeStatusBean.setWriteSuccessCount(baseWriter.getRealUpdateCount(folderNo, tableName, now, 0));

            // ImportInfo is built only after every step has succeeded. Its version string comes
            // from now, the same timestamp that was passed to the converters and to
            // getRealUpdateCount, so every type in one run carries one version.
            ImportInfoDto importInfo = new ImportInfoDto();
            importInfo.setDataType(dataType);
            importInfo.setFolderNo(folderNo);
            importInfo.setVersion(DateUtils.date2String(now));
            importInfo.setDataToDelete(null);

            result.setSuccessful(true);
            result.setImportInfo(importInfo);
        }
        catch (Throwable e)
        {
            logger.error("Exception writing to database.", e);
            result.setSuccessful(false);
        }
        return new AsyncResult<ImportAdaptorAsyncWriteResultDto>(result);
    }
}
