/*
 * Merges the per-batch scale-data files left in the split folder into one export data file plus an
 * MTRunResult file under the export directory, counting results per data type. For each configured
 * export type that is PLU or ET, it unmarshals every matching split file, appends its items and
 * extra texts to one shared Data object, and records the counts on an ExportParseStatusBean. The
 * counts also roll up into one MTResult and one detail line per type. It reads what
 * ExportSplitManager.doSplit wrote, so that step must run first. Too many failed files stop it
 * before anything is written.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.domain.importproxy.MTResult;
import com.mt.mtstar.domain.importproxy.MTRunDetails;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.jms.ExportParseStatusBean;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;

import java.io.File;
import java.util.Properties;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 读取分割后的文件，将全部数据写入parsed/下的导出文件及ParseResult.xml，按数据类型计数
 */
@Component
public class ExportParseManager {

    private static final Logger logger = LoggerFactory.getLogger(ExportParseManager.class);

    /**
     * Reads and writes the scale-data XML and shares its bean with the unmarshaller below, so the
     * split files and the merged file use the same mapping.
     */
    @Resource(name = "jaxb2Marshaller")
    private Marshaller marshaller;

    @Resource(name = "jaxb2Marshaller")
    private Unmarshaller unmarshaller;

    /**
     * A separate mapping for the importproxy types, used here only for the MTRunResult file.
     */
    @Resource(name = "importJaxb2Marshaller")
    private Marshaller resultMarshaller;

    /**
     * The returned bean is FAILED on too many unreadable files or on a write error, and SUCCESSFUL
     * once both files are written. When loadConfig returns null, the bean is returned as
     * loadConfig left it. On success, the data file's absolute path is also stored in exportParam.
     */
    public ExportStatusBean doParse(ExportParam exportParam) {
        ExportStatusBean statusBean = new ExportStatusBean();
        statusBean.setId(exportParam.getTaskId());
        Properties config = ExportFileGenerator.loadConfig(statusBean);
        if (config == null) {
            return statusBean;
        }
        // The result objects come from the importproxy factory and the merged Data from the
        // scaleproxy one; both are named ObjectFactory, so this one is written out in full.
        com.mt.mtstar.domain.importproxy.ObjectFactory resultFactory = new com.mt.mtstar.domain.importproxy.ObjectFactory();
        MTResult total = resultFactory.createMTResult();
        MTRunDetails details = resultFactory.createMTRunDetails();
        Data output = new ObjectFactory().createData();
        for (String type : StringUtils.commaDelimitedListToStringArray(config.getProperty(ExportFileGenerator.KEY_EXPORT_TYPES))) {
            // Only PLU and ET are handled; any other listed type matches nothing and is skipped
            // without a status entry.
            for (DataTypeEnum dataType : new DataTypeEnum[] { DataTypeEnum.PLU, DataTypeEnum.ET }) {
                if (!dataType.value().equals(type.trim())) {
                    continue;
                }
                ExportParseStatusBean parseStatus = new ExportParseStatusBean();
                parseStatus.setImportType(dataType.name());
                // The lookup uses the type's scale key and the .xml suffix, the same pieces that
                // write in ExportSplitManager uses to name its files.
                for (File file : FileUtils.getFiles(ExporterSubTask.EXPORT_DIR_PATH + ExportSplitManager.SPLIT_FOLDER_NAME, dataType.scaleKeyType(), ".xml")) {
                    try {
                        Data data = (Data) unmarshaller.unmarshal(new StreamSource(file));
                        output.getItem().addAll(data.getItem());
                        output.getExtraText().addAll(data.getExtraText());
                        // Success counts entries, not files, and adds both lists of the file.
                        // Example: files holding 1000 and 200 items, plus one file that fails,
                        // give Success 1200 and Failed 1.
                        parseStatus.setWriteSuccessCount(parseStatus.getWriteSuccessCount() + data.getItem().size() + data.getExtraText().size());
                    } catch (Exception e) {
                        logger.error("Exception while parsing " + file, e);
                        // An unreadable file counts as one failure however many entries it held,
                        // and none of its data reaches the merged output.
                        parseStatus.setWriteFailCount(parseStatus.getWriteFailCount() + 1);
                    }
                }
                total.setSucceededCount(total.getSucceededCount() + parseStatus.getWriteSuccessCount());
                total.setFailedCount(total.getFailedCount() + parseStatus.getWriteFailCount());
                // For the example above this adds the line PLU(Success:1200,Failed:1).
                details.getMTRunDetail().add(dataType.name() + "(Success:" + parseStatus.getWriteSuccessCount() + ",Failed:" + parseStatus.getWriteFailCount() + ")");
                statusBean.getParseResultList().add(parseStatus);
            }
        }
        // The limit applies to the failed-file total over all types. Going over it returns before
        // either file is created, so no partial output is written and totalCount stays unset.
        if (total.getFailedCount() > ExporterSubTask.MAX_PARSE_ERROR_COUNT) {
            statusBean.setResult(TaskResultEnum.FAILED.value());
            statusBean.setResultDetail(TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
            return statusBean;
        }
        // The total is successes plus failures, so it mixes entry counts with file counts as
        // gathered above.
        total.setTotalCount(total.getSucceededCount() + total.getFailedCount());
        try {
            File outputFile = FileUtils.createFile(new File(ExporterSubTask.EXPORT_DIR_PATH + ExporterSubTask.PARSED_DATA_FOLDER_NAME + File.separator
                    + config.getProperty(ExportFileGenerator.KEY_FILE_NAME)));
            marshaller.marshal(output, new StreamResult(outputFile));
            MTRunResult runResult = resultFactory.createMTRunResult();
            runResult.setMTResult(total);
            runResult.setMTRunDetails(details);
            // This runs only after the data file has been marshalled, so a failed data write
            // leaves no result file from this call.
            resultMarshaller.marshal(runResult, new StreamResult(FileUtils.createFile(new File(ExporterSubTask.EXPORT_DIR_PATH + ExporterSubTask.PARSE_RESULT_FILE_NAME))));
            // This is set only after both files are written, so a failed write leaves the
            // destination path as it was.
            exportParam.setDestDatafilePath(outputFile.getAbsolutePath());
            statusBean.setResult(TaskResultEnum.SUCCESSFUL.value());
        } catch (Exception e) {
            logger.error("Exception while writing export file.", e);
            statusBean.setResult(TaskResultEnum.FAILED.value());
            statusBean.setResultDetail(TaskResultDetailEnum.EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR.value());
        }
        return statusBean;
    }
}
