/*
 * Runs the database backup step of a group task. It picks an OS-specific processor from the
 * injected map, has it write a script that runs pg_dump into a timestamped temp file, then copies
 * that dump into a second file headed by two comment lines (db.version and an organization name).
 * That file goes to a local folder or, through VfsTool, a remote location. The chosen processor
 * and both temp files live in instance fields set during execute and read by the private helpers,
 * so the path helpers only work after execute has assigned abstractBackupProcessor.
 */
package com.mt.mtstar.task.group.backup;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.OperatingSystemEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.SystemUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.TaskDatabaseBackup;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskDatabaseBackupService;
import com.mt.mtstar.task.group.SubTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class DatabaseBackupSubTask implements SubTask {

    private static final Logger logger = LoggerFactory.getLogger(DatabaseBackupSubTask.class);

    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;

    @Resource
    private Map<String, AbstractBackupProcessor> databaseBackupMap;

    @Resource
    TaskDatabaseBackupService taskDatabaseBackupService;

    @Value("${db.version}")
    private String dbVersion;

    private static final String METTLER_TOLEDO = "Acme Instruments";
    private static final String OHAUS = "Globex Scales";
    private static final String BACKUP_DATE_TIME_FORMAT = "yyyyMMddHHmmss";
    private static final String BACKUP_FILE_NAME_PREFIX = "DbFile";

    /**
     * Reassigned on every execute call; the path, script and command helpers below all read it.
     */
    private AbstractBackupProcessor abstractBackupProcessor;

    /**
     * Held as fields so the outer finally block can delete whichever files were created, even
     * after an early return.
     */
    private File tempBakFile;
    private File versionBakFile;

    private String backupTempFolder() {
        // Folder under the working directory, e.g. /opt/app + "/" + "backup_temp" gives
        // /opt/app/backup_temp on Linux.
        return System.getProperty("user.dir") + abstractBackupProcessor.getFileSeparator() + "backup_temp";
    }

    private String backupBatchFilePath() {
        return backupTempFolder() + abstractBackupProcessor.getFileSeparator();
    }

    @Override
    public SubTaskResultDto execute(Map<String, Object> context) {
        // DbFile plus a 14-digit yyyyMMddHHmmss stamp plus .bak; this same name is used for the
        // copy written at the destination.
        String bakName = BACKUP_FILE_NAME_PREFIX + DateUtils.date2String(new Date(), BACKUP_DATE_TIME_FORMAT) + ".bak";

        SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
        Short isScheduled = (Short) context.get("isScheduled");
        String taskExecId = (String) context.get("taskExecId");

        SubTaskResultDto result = new SubTaskResultDto();

        logger.info("Database Backup begins...");

        try{
            // Start and end details are logged only when isScheduled equals the ON value; a null
            // flag counts as not scheduled.
            if(OnOffEnum.ON.value().equals(isScheduled)){
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createStartDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.DATABASE_BACKUP, new Date()));
            }

            TaskDatabaseBackup taskDatabaseBackup = taskDatabaseBackupService.find(subTask.getId());

            String operatingSystem;

            if(SystemUtils.isWindows()){
                operatingSystem = OperatingSystemEnum.WINDOWS.value();
            }else{
                operatingSystem = OperatingSystemEnum.LINUX.value();
            }

            // Must be set before any path is built, because backupBatchFilePath reads the
            // separator from it.
            abstractBackupProcessor = databaseBackupMap.get(operatingSystem);

            String tmpFilePath = backupBatchFilePath() + bakName;

            //备份db文件
            tempBakFile = new File(tmpFilePath);
            // The finally block below still removes the temp file and writes the end detail on
            // this early return.
            if(!backup(tempBakFile)){
                logger.error("Exception while generate tmp database bak.");
                result.setResult(TaskResultEnum.FAILED.value());
                return result;
            }

            //backup后的db文件
            String versionBakPath = backupBatchFilePath() + BACKUP_FILE_NAME_PREFIX + DateUtils.date2String(new Date(), BACKUP_DATE_TIME_FORMAT) + "_version.bak";
            // Takes its own timestamp, so this name can differ from bakName by a second; only
            // bakName is used at the destination.
            versionBakFile = new File(versionBakPath);

            // Recreated empty so the appends below start a new file instead of extending an old
            // one.
            if(versionBakFile.exists()){
                FileUtils.forceDeleteFile(versionBakPath);
            }
            FileUtils.createFile(versionBakFile);

            // Streams the raw dump so it need not be held in memory while being copied.
            LineIterator it= org.apache.commons.io.FileUtils.lineIterator(tempBakFile, "UTF-8");

            try{
                //写入版本号
                org.apache.commons.io.FileUtils.writeStringToFile(versionBakFile, "-- "+dbVersion + "\r\n", "UTF-8", true);

                //写入组织名
                org.apache.commons.io.FileUtils.writeStringToFile(versionBakFile, "-- "+ getOrgName() + "\r\n", "UTF-8", true);

                // Every dump line is re-terminated with CRLF as it is appended, so the output uses
                // CRLF whatever line ends pg_dump produced.
                while (it.hasNext()) {
                    org.apache.commons.io.FileUtils.writeStringToFile(versionBakFile, it.nextLine() + "\r\n", "UTF-8", true);
                }
            }finally{
                // Releases the reader on the dump file before the finally block deletes it.
                it.close();
            }

            String filePath = taskDatabaseBackup.getDestDatafilePath();

            // Ensures the file name can be appended, e.g. /data/bak becomes /data/bak/.
            if(!filePath.endsWith("/")){
                filePath += "/";
            }

            // A type other than LOCAL_SERVER or REMOTE falls through to the final return with no
            // result value set.
            if("LOCAL_SERVER".equals(taskDatabaseBackup.getDestDatafileUrlType())){
                org.apache.commons.io.FileUtils.copyFile(versionBakFile, new File(filePath+bakName));

                result.setResult(TaskResultEnum.SUCCESSFUL.value());
                return result;
            }else if("REMOTE".equals(taskDatabaseBackup.getDestDatafileUrlType())){
                // Receives the stored path as configured, not the slash-terminated copy, along
                // with the stored credentials and transfer mode.
                VfsTool vfsTool = VfsTool.create(taskDatabaseBackup.getDestDatafilePath(),
                        taskDatabaseBackup.getRemoteLoginName(),
                        taskDatabaseBackup.getRemoteLoginPwd(),
                        taskDatabaseBackup.getRemoteTransMode()
                        );

                try{
                    // A null tool or a failed connection counts as FAILED; disconnect below is
                    // only called on a non-null tool.
                    if(vfsTool == null || !vfsTool.tryConnect()){
                        logger.error("Failed to connect to {}", taskDatabaseBackup.getDestDatafilePath());
                        result.setResult(TaskResultEnum.FAILED.value());
                        return result;
                    }

                    // Target is the folder VfsTool parsed from the destination plus bakName.
                    boolean uploadResult = vfsTool.upload(versionBakPath,  vfsTool.getVfsBean().getFolderPath() +"/"+bakName);

                    if(uploadResult){
                        result.setResult(TaskResultEnum.SUCCESSFUL.value());
                    }else{
                        logger.error("Failed to upload to {}", taskDatabaseBackup.getDestDatafilePath());
                        result.setResult(TaskResultEnum.FAILED.value());
                    }
                }finally{
                    if(vfsTool != null){
                        vfsTool.disconnect();
                    }
                }
            }

            return result;
        }catch (Exception e) {
            logger.error("Exception while backup Database.", e);
            result.setResult(TaskResultEnum.FAILED.value());
            return result;
        }finally {
            // Runs on every exit, including early returns, so both temp files are removed, and the
            // end detail reports whatever result was set.
            if(tempBakFile != null){
                tempBakFile.delete();
            }
            if(versionBakFile != null){
                versionBakFile.delete();
            }

            logger.info("Database Backup end...");

            if(OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createEndDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.DATABASE_BACKUP, new Date(), result.getResult(), result.getResultDetail()));
            }
        }
    }

    /**
     * Serializes callers on this instance because the script name is fixed per processor. Returns
     * true only when the script ran and the dump file exists afterward.
     */
    private synchronized boolean backup(File tempBakFile){
        File batchFile = new File(backupBatchFilePath() + abstractBackupProcessor.getBatchFileName());

        String commandLines = abstractBackupProcessor.createCommandLines(tempBakFile.getAbsolutePath());

        try {
            if(!createBatchFile(commandLines, batchFile)){
                return false;
            }

            // An old dump at the same path is removed first, so the existence check after the run
            // reflects this run only.
            if(tempBakFile.exists()){
                try {
                    org.apache.commons.io.FileUtils.forceDelete(tempBakFile);
                } catch (Exception e) {
                    logger.error("Exception while deleting the old bak file.", e);
                    return false;
                }
            }

            // Success is judged by runCommand returning true and the dump file being present
            // afterward.
            if(!runCommand(batchFile.getAbsolutePath()) || !tempBakFile.exists()){
                return false;
            }
        }finally {
            // The script, which contains the database password, is deleted on every exit.
            batchFile.delete();
        }

        return true;
    }

    /**
     * Writes the script in the platform default charset. Returns false on any write failure; a
     * failure while closing the writer is only printed and still returns true.
     */
    private boolean createBatchFile(String commandLines, File batchFile) {
        FileWriter writer = null;

        try {
            if(batchFile.exists()){
                org.apache.commons.io.FileUtils.forceDelete(batchFile);
            }

            FileUtils.createFile(batchFile);

            writer = new FileWriter(batchFile);
            writer.write(commandLines);
        } catch (Exception e) {
            logger.error("Exception while generating bat file.", e);
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }


    /**
     * Logs the script's output and error lines, merged into one stream, then waits for the process
     * to end. IOException, interruption or a non-zero exit code yields false.
     */
    private boolean runCommand(String batchFilePath){
        logger.info("Begin run command: " + batchFilePath);
        InputStreamReader stdISR = null;

        Process process = null;

        try {
            // E.g. "/bin/sh" and /opt/app/backup_temp/backup.sh on Linux, or the bare .bat path on
            // Windows where the prefix is empty.
            String prefix = abstractBackupProcessor.run().trim();
            process = new ProcessBuilder(prefix.isEmpty() ? new String[] { batchFilePath } : new String[] { prefix, batchFilePath })
                    .redirectErrorStream(true).start();

            String line = null;
            stdISR = new InputStreamReader(process.getInputStream());

            BufferedReader stdBR = new BufferedReader(stdISR);

            while ((line = stdBR.readLine()) != null) {
                logger.info("STD line:" + line);
            }

            if (process.waitFor() != 0) {
                return false;
            }

        } catch (IOException | InterruptedException e) {
            logger.error("Exception while running command.", e);
            return false;
        } finally {
            try {
                if(stdISR != null){
                    stdISR.close();
                }

                if(process != null){
                    process.destroy();
                }
            } catch (IOException e) {
                logger.error("Exception while close reader.", e);
            }
        }

        return true;
    }


    private String getOrgName(){
        // Yields the second org-name constant only for org code "49" and the first otherwise; the
        // result becomes the dump's second header line.
        String orgName = METTLER_TOLEDO;

        String orgCode = SystemConfigSettings.getInstance().getOrgCode();

        if("49".equals(orgCode)){
            orgName = OHAUS;
        }

        return orgName;
    }
}
