/*
 * Drives the write phase of a Vanguard store import, loading the parsed XML files in the
 * importer's parsed directory as PLU and ET data. Before anything is written, it clears staged
 * rows left in folder -999 for both types. For each import-type entry it then checks the files,
 * the table info and the target folder, and hands the work to VanguardStoreAsyncHelper, so the
 * types are written concurrently. It joins the futures in submission order, adds an ImportInfo for
 * each successful type to the write param, and reports progress 20 and 100 through sendUpdate. The
 * isCancelled flag inherited from ImportWriteManagerImpl is read once, before writing, and is
 * reset on every exit.
 */
package com.mt.mtstar.task.group.importer.writemanager;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.ImportWriteStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.task.batchwriter.BatchWriter;
import com.mt.mtstar.task.batchwriter.EtBatchWriter;
import com.mt.mtstar.task.batchwriter.PluBatchWriter;
import com.mt.mtstar.task.batchwriter.adaptor.VanguardStoreEtBatchWriter;
import com.mt.mtstar.task.batchwriter.adaptor.VanguardStorePluBatchWriter;
import com.mt.mtstar.task.group.importer.ImportWriteParam;
import com.mt.mtstar.task.group.importer.ImporterSubTask;
import com.mt.mtstar.task.group.importer.adaptor.ImportAdaptorAsyncWriteResultDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("vanguardStoreImportWriteManager")
public class VanguardStoreImportWriteManagerImpl extends ImportWriteManagerImpl
{
    private static final Logger logger = LoggerFactory.getLogger(VanguardStoreImportWriteManagerImpl.class);

    /**
     * It must be the injected proxy; a helper created here would run parseAndWriteToDatabase
     * synchronously on this thread.
     */
    @Resource
    private VanguardStoreAsyncHelper vanguardStoreAsyncHelper;

    /**
     * Returns the same statusBean on every path; failures are recorded through fail rather than
     * thrown.
     */
    @Override
    public ImportStatusBean doWrite(ImportWriteParam importWriteParam)
    {
        logger.info("BEGIN Vanguard store import write.");

        ImportStatusBean statusBean = new ImportStatusBean();
        statusBean.setId(importWriteParam.getTaskId());
        TaskExecBean taskExecBean = importWriteParam.getTaskExecBean();

        try
        {
            // 从Importer获取导入目录
            String destDir = ImporterSubTask.IMPORT_DIR_PATH + "parsed";

            // This collects every xml file in the directory, whatever its type. If there are none,
            // the task stops before any delete.
            Collection<File> files = FileUtils.getFiles(destDir, ".xml");
            // 如果文件总数为0，任务结束
            if (files.isEmpty())
            {
                logger.error("No parsed xml file found in " + destDir);
                fail(statusBean, null, TaskResultDetailEnum.IMPORT_NO_DEST_FILE, taskExecBean);
                return statusBean;
            }

            // 任务取消检查
            if (isCancelled)
            {
                // Cancellation is checked only here; once the staging deletes start, the run goes
                // on to the end.
                fail(statusBean, null, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE, taskExecBean);
                return statusBean;
            }

            // 检查批量操作bean.
            Date now = new Date();
            // Both writers are required even when only one type is imported, because both staging
            // folders are cleared below.
            PluBatchWriter pluBatchWriter = (PluBatchWriter) batchWriterMap.get(DataTypeEnum.PLU.scaleKeyType());
            EtBatchWriter etBatchWriter = (EtBatchWriter) batchWriterMap.get(DataTypeEnum.ET.scaleKeyType());
            if (pluBatchWriter == null || etBatchWriter == null)
            {
                logger.error("No BatchWriter found with import data type : {} {}", DataTypeEnum.PLU.scaleKeyType(), DataTypeEnum.ET.scaleKeyType());
                fail(statusBean, null, TaskResultDetailEnum.IMPORT_NO_TARGET_WRITER, taskExecBean);
                return statusBean;
            }

            // 0. 删除BIZ_ORIGINAL
            pluBatchWriter.deleteByFolder(-999, null);
            // Clearing folder -999 first keeps staged rows from an earlier run from being moved
            // into a target folder together with this run's rows.
            etBatchWriter.deleteByFolder(-999, null);

            // Progress 20 marks the end of preparation; nothing else is reported until 100.
            sendUpdate(statusBean, taskExecBean, 20);

            List<Future<ImportAdaptorAsyncWriteResultDto>> resultList = new ArrayList<Future<ImportAdaptorAsyncWriteResultDto>>();

            // 一个个的导入
            for (Map.Entry<String, ImportExportContentInfoDto> entry : importWriteParam.getImportTypeFolderMap().entrySet())
            {
                String dataType = entry.getValue().getImportType();
                int folderNo = CheckUtils.checkInteger(entry.getValue().getFolderNo());
                // 如果导入某个数据类型时失败, 不影响其它类型的导入.
                // 仅仅在成功导入的情况下, 才影响ImportInfo的最终结果列表.

                // 初始化状态
                ImportWriteStatusBean writeStatusBean = new ImportWriteStatusBean();
                writeStatusBean.setImportType(dataType);
                // The status is added before the checks, so a type that gets skipped still appears
                // in the list with its failure.
                statusBean.getWriteStatusList().add(writeStatusBean);

                // 检查文件是否存在, 如果下一个entry, 进入到下一次循环.
                Collection<File> destDataFiles = FileUtils.getFiles(destDir, entry.getKey(), ".xml");
                // Files are chosen by the entry key. A type with no file is marked failed and
                // skipped, and the other types still run.
                if (destDataFiles.isEmpty())
                {
                    writeStatusBean.setResult(TaskResultEnum.FAILED.value());
                    writeStatusBean.setResultDetail(TaskResultDetailEnum.IMPORT_NO_TARGET_DEST_FILE.value());
                    logger.warn("No parsed xml file found for " + entry.getKey());
                    continue;
                }

                // 读取表信息
                ImportTransType importTransType = importTransTypeService.find(dataType);
                // Missing table info fails the whole task, unlike a missing file.
                if (importTransType == null)
                {
                    logger.error("No database table found with import data type : " + entry.getKey());
                    fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_NO_FIELD_NAME, taskExecBean);
                    return statusBean;
                }

                // 文件夹存在检查
                CommonFilter filter = new CommonFilter().addExact("folderNo", folderNo).addExact("contentType", dataType);
                // Folder 0 is exempt from this check; any other folder must already exist for this
                // content type. For example, folderNo 5 with PLU needs an existing PLU folder 5.
                if (folderNo != 0 && !dataFolderService.exist(filter))
                {
                    // 判断folder号，folder号为0以外，目标Folder+数据类型没有真实存在，提示无目标Folder
                    fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_NO_TARGET_DATA_FOLDER, taskExecBean);
                    return statusBean;
                }

                // 准备adaptor常数
                List<Object> importArgs = new ArrayList<Object>();
                // The creator is also passed to the helper, which uses it in touchFolder.
                String creator = taskService.find(importWriteParam.getTaskId()).getCreator();
                if (DataTypeEnum.PLU.value().equals(dataType))
                {
                    // The PLU converters get the list [0, creator]; ET gets an empty list.
                    importArgs.add(0);
                    importArgs.add(creator);
                }

                // 从adaptor包中获取adaptor bean
                BatchWriter baseWriter = null;
                if (DataTypeEnum.PLU.value().equals(dataType))
                {
                    baseWriter = new VanguardStorePluBatchWriter(pluBatchWriter);
                }
                else if (DataTypeEnum.ET.value().equals(dataType))
                {
                    baseWriter = new VanguardStoreEtBatchWriter(etBatchWriter);
                }
                // The helper returns a Future at once. This type's writeStatusBean is then filled
                // in on the helper's thread while the loop goes on.
                resultList.add(vanguardStoreAsyncHelper.parseAndWriteToDatabase(now, entry, baseWriter, destDataFiles, writeStatusBean, importTransType.getTableName(),
                        creator, importArgs));

            }
            logger.info("BEGIN async data type write join.");
            for (Future<ImportAdaptorAsyncWriteResultDto> resultDto : resultList)
            {
                // Waits for each type in submission order. The first failed type fails the task,
                // and the results after it are not collected, even if their writes have already
                // finished.
                ImportAdaptorAsyncWriteResultDto dto = resultDto.get();
                if (!dto.isSuccessful())
                {
                    fail(statusBean, dto.getWriteStatusBean(), TaskResultDetailEnum.IMPORT_WRITE_DATABASE_ERROR, taskExecBean);
                    logger.warn("Async data type write failed.");
                    return statusBean;
                }
                // ImportInfo is added only for successful types, in submission order.
                importWriteParam.getImportInfoList().add(dto.getImportInfo());
            }
            logger.info("END async data type write join.");

            // 改变状态结果
            statusBean.setWriteProgress(100);
            statusBean.setResult(TaskResultEnum.SUCCESSFUL.value());

            sendUpdate(statusBean, taskExecBean, 100);
        }
        catch (Exception e)
        {
            logger.error("Exception while importing.", e);
            // This also catches interruption and execution errors from get, as well as service
            // failures.
            fail(statusBean, null, TaskResultDetailEnum.IMPORT_WRITE_DATABASE_ERROR, taskExecBean);
        }
        finally
        {
            // Reset so that a cancel request made during this run does not cancel the next one.
            isCancelled = false;
            logger.info("END Vanguard store import write.");
        }

        return statusBean;
    }
}
