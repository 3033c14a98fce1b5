/*
 * Runs one import sub-task end to end and turns its outcome into a SubTaskResultDto. execute loads
 * the TaskImport and writes an MTImportConfiguration XML that points the adaptor at the source
 * file and a freshly cleared parsed folder. It then runs the adaptor bean named by the task. If
 * that succeeds, it maps the task's import types to its folder and passes them to the write
 * manager. The result starts as FAILED and is replaced only by the write manager's status, so an
 * adaptor error code or any exception reports failure. For scheduled runs, a start log detail is
 * written first and an end detail is written in finally on every way out of the try.
 */
package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskImportService;
import com.mt.mtstar.task.group.GroupTaskExecuteJob;
import com.mt.mtstar.task.group.SubTask;
import com.mt.mtstar.task.group.importer.adaptor.AbstractMTImportAdaptor;
import com.mt.mtstar.task.group.importer.writemanager.ImportWriteManagerImpl;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.oxm.Marshaller;
import org.springframework.util.StringUtils;

/**
 * 导入子任务
 *
 * <b>处理流程:</b> <br>
 * 1. 读取导入设定，为其适配器写出导入配置文件(源文件、解析后文件的目录)。 <br>
 * 2. 适配器将源数据解析为秤数据XML文件。 <br>
 * 3. 写入管理器将解析后的文件按数据类型写入目标folder，返回的ImportInfo由组任务保存。
 */
public class ImporterSubTask implements SubTask {

    private static final Logger logger = LoggerFactory.getLogger(ImporterSubTask.class);

    /**
     * Fixed at class load from the working directory and ending with a separator, so file names
     * can be appended directly.
     */
    public static final String IMPORT_DIR_PATH = System.getProperty("user.dir") + File.separator + "import" + File.separator;

    /**
     * Passed to the adaptor as generatedDatasOnce in the configuration file.
     */
    private static final int GENERATED_DATAS_ONCE = 1000;

    @Resource
    private TaskImportService taskImportService;

    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;

    @Resource(name = "importJaxb2Marshaller")
    private Marshaller importMarshaller;

    @Resource
    private ApplicationContext applicationContext;

    @Resource
    private ImportWriteManagerImpl vanguardStoreImportWriteManager;

    @Override
    public SubTaskResultDto execute(Map<String, Object> context) {
        SubTaskDto subTask = (SubTaskDto) context.get(GroupTaskExecuteJob.EXEC_MAP_KEY_SUB_TASK_INFO);
        String taskExecId = (String) context.get(GroupTaskExecuteJob.EXEC_MAP_KEY_TASK_EXEC_ID);
        // Anything other than OnOffEnum.ON, including a missing key, counts as a manual run.
        boolean isScheduled = OnOffEnum.ON.value().equals(context.get(GroupTaskExecuteJob.EXEC_MAP_KEY_IS_SCHEDULED));
        SubTaskResultDto result = new SubTaskResultDto();
        // This default is the outcome for every path that does not reach the write manager.
        result.setResult(TaskResultEnum.FAILED.value());
        try {
            if (isScheduled) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createStartDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.IMPORT, new Date()));
            }
            TaskImport taskImport = taskImportService.find(subTask.getId());
            File source = new File(taskImport.getSourceFilePath());
            String destFolder = IMPORT_DIR_PATH + "parsed";
            // Clears the earlier parsed output before the adaptor writes; a missing folder is not
            // an error for deleteQuietly.
            org.apache.commons.io.FileUtils.deleteQuietly(new File(destFolder));

            MTImportConfiguration configuration = new MTImportConfiguration();
            configuration.setSourceDataFolder(source.getParent());
            configuration.setSourceDataFileName(source.getName());
            configuration.setDestDataFolder(destFolder);
            configuration.setDestDataType("XML");
            configuration.setGeneratedDatasOnce(GENERATED_DATAS_ONCE);
            configuration.setRunResultFilePath(IMPORT_DIR_PATH + "MTRunResult.xml");
            // The adaptor receives only this file's path, so the configuration must be marshalled
            // before doImport.
            File configFile = FileUtils.createFile(new File(IMPORT_DIR_PATH + "MTImportConfiguration.xml"));
            importMarshaller.marshal(configuration, new StreamResult(configFile));

            // The adaptor is looked up by the bean name stored in the task. An unknown name or a
            // bean of another type throws, and the sub-task fails.
            AbstractMTImportAdaptor adaptor = applicationContext.getBean(taskImport.getAdaptor(), AbstractMTImportAdaptor.class);
            // This must come before doImport, because adaptors read the task, for example its
            // database settings in getJdbcTemplate.
            adaptor.setTaskImport(taskImport);
            int returnCode = adaptor.doImport(configFile.getAbsolutePath());
            // Any code other than SUCCESSFUL returns early with FAILED, and the finally block
            // still writes the end log.
            if (returnCode != ImportTaskReturnCode.SUCCESSFUL.value()) {
                logger.error("Import adaptor {} failed with code {}", taskImport.getAdaptor(), returnCode);
                return result;
            }

            ImportWriteParam param = new ImportWriteParam();
            param.setTaskId((String) context.get(GroupTaskExecuteJob.EXEC_MAP_KEY_TASK_ID));
            if (isScheduled) {
                // Left null for manual runs, which makes the write manager send the import status
                // itself instead of the exec bean.
                param.setTaskExecBean((TaskExecBean) context.get(GroupTaskExecuteJob.EXEC_MAP_KEY_EXEC_BEAN));
            }
            // Keys are scale key types in the order the types are listed. Unknown types add
            // nothing, a repeated type overwrites its own entry, and every entry gets the task's
            // single folder number.
            Map<String, ImportExportContentInfoDto> importTypeFolderMap = new LinkedHashMap<String, ImportExportContentInfoDto>();
            for (String importType : StringUtils.commaDelimitedListToStringArray(taskImport.getImportTypes())) {
                for (DataTypeEnum dataType : DataTypeEnum.values()) {
                    if (dataType.value().equals(importType.trim())) {
                        ImportExportContentInfoDto contentInfo = new ImportExportContentInfoDto();
                        contentInfo.setImportType(dataType.value());
                        contentInfo.setFolderNo(taskImport.getFolderNo());
                        importTypeFolderMap.put(dataType.scaleKeyType(), contentInfo);
                    }
                }
            }
            param.setImportTypeFolderMap(importTypeFolderMap);
            ImportStatusBean statusBean = vanguardStoreImportWriteManager.doWrite(param);
            // The sub-task result takes its status and detail from the write manager, along with
            // the ImportInfoDto list the manager filled into param.
            result.setResult(statusBean.getResult());
            result.setResultDetail(statusBean.getResultDetail());
            result.setImportInfoList(param.getImportInfoList());
        } catch (Exception e) {
            // The exception is logged and not rethrown. The result keeps the status it already
            // had, which is FAILED unless the write manager had already returned.
            logger.error("Exception while importing.", e);
        } finally {
            if (isScheduled) {
                // Logs the end with the final result and detail, also after an early return or an
                // exception.
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createEndDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.IMPORT, new Date(),
                        result.getResult(), result.getResultDetail()));
            }
        }
        return result;
    }
}
