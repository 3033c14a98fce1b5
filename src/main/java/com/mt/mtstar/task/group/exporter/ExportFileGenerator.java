/*
 * Spring component that writes the export configuration as a Properties XML file at one fixed path
 * under the exporter's directory, and reads it back. generateConfigFile stores the export types,
 * the folder numbers and the bare output file name from the task's settings; loadConfig reads the
 * same file back, keyed by the three public constants. Both methods log failures rather than throw
 * them: the writer returns false, and the reader marks the status bean failed and returns null.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.jms.ExportStatusBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 生成导出配置文件(MTExportConfig.xml)：导出的数据类型、folder及导出文件名
 */
@Component
public class ExportFileGenerator {

    private static final Logger logger = LoggerFactory.getLogger(ExportFileGenerator.class);

    public static final String KEY_EXPORT_TYPES = "exportTypes";

    public static final String KEY_FOLDER_NOS = "folderNos";

    public static final String KEY_FILE_NAME = "fileName";

    public boolean generateConfigFile(ExportParam exportParam) {
        // FileOutputStream truncates the file, so each call replaces the earlier config;
        // try-with-resources closes the stream even on failure.
        try (OutputStream out = new FileOutputStream(com.mt.mtstar.common.util.FileUtils.createFile(configFile()))) {
            Properties config = new Properties();
            // Properties rejects null values, so a TaskExport with no export types, folder numbers
            // or destination path ends in the catch block and returns false.
            config.setProperty(KEY_EXPORT_TYPES, exportParam.getTaskExport().getExportTypes());
            config.setProperty(KEY_FOLDER_NOS, exportParam.getTaskExport().getFolderNos());
            // Only the last path segment is kept: /out/data/plu.csv is stored as plu.csv.
            config.setProperty(KEY_FILE_NAME, FilenameUtils.getName(exportParam.getTaskExport().getDestDatafilePath()));
            config.storeToXML(out, null);
            return true;
        } catch (Exception e) {
            logger.error("Exception while generating export configuration.", e);
            return false;
        }
    }

    /**
     * @return 读取失败时为null，statusBean记为失败
     */
    public static Properties loadConfig(ExportStatusBean statusBean) {
        Properties config = new Properties();
        // A missing file, malformed XML and an I/O error all take the same failure path.
        try (InputStream in = new FileInputStream(configFile())) {
            config.loadFromXML(in);
            return config;
        } catch (Exception e) {
            logger.error("Exception while loading export configuration.", e);
            statusBean.setResult(TaskResultEnum.FAILED.value());
            statusBean.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR.value());
            return null;
        }
    }

    private static File configFile() {
        // The path is EXPORT_DIR_PATH and CONFIG_FILE_NAME joined by plain concatenation, so the
        // directory constant must end with a separator.
        return new File(ExporterSubTask.EXPORT_DIR_PATH + ExporterSubTask.CONFIG_FILE_NAME);
    }
}
