/*
 * Runs EXPORT group tasks end to end through TestContext.runTask and checks what they produce:
 * files written locally and over FTP, the JMS status message of an unscheduled run, cancellation
 * through ExportCancelTaskSet, and the result detail that each configuration or write failure
 * reports. Each test first creates TaskExport rows with export() and then binds them to a new Task
 * with exportTask(), so every export exists before the task refers to it by id. start() runs once
 * and seeds plu and et rows for folders 5, 6 and 8, plus a plain file named blocked in the FTP
 * home, and all tests share this data.
 */
package com.mt.mtstar.task.group.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mt.mtstar.TestContext;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportCancelTaskSet;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskExport;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskExportService;
import com.mt.mtstar.service.task.TaskService;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * EXPORT sub-tasks run by the program's scheduler over the PLU and ET rows of a folder.
 */
public class ExportGroupTaskTest {

    /**
     * Matches a parenthesized run of exactly 17 digits, which the export inserts between the base
     * name and the extension of the destination file, so plu.xml is written as plu followed by
     * those digits and then .xml.
     */
    private static final String STAMP = "\\(\\d{17}\\)";

    /**
     * Loaded once in start() and used by every test and helper to look up services and the
     * DataSource.
     */
    private static ApplicationContext context;

    /**
     * A fresh directory for each test, so local export targets never collide between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        context = TestContext.get();
        JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        // Folder 5 holds PLUs 1 and 2, and folder 6 holds an item whose name must not appear in a
        // folder-5 export, which shows that the folder filter works.
        jdbc.update("insert into plu (folderNo, localStoreId, pluNo, itemName, price, unitOfMeasure) values (5, '1', 1, 'A', 1.5, 'KGM'),"
                + " (5, '1', 2, 'B', 2, 'PCS'), (6, '1', 3, 'Other folder', 1, 'PCS')");
        // Two ET rows for folder 5; the scheduled test expects text b at Index 0 and counts both
        // rows in the log remark.
        jdbc.update("insert into et (folderNo, etNo, text1) values (5, 1, 'a'), (5, 2, 'b')");
        // 501 PLUs for folder 8; the manual test expects all 501 to be written and two files in
        // the split directory.
        jdbc.update("insert into plu (folderNo, pluNo, itemName) select 8, n, 'P' || n from generate_series(1, 501) n");
        // An empty regular file named blocked in the FTP root means /blocked/x.xml cannot be
        // created as a path below it, so that upload fails.
        Files.write(new File(TestContext.ftpHome(), "blocked").toPath(), new byte[0]);
    }

    @Test
    public void scheduledExportWritesTheFolderLocallyAndToFtp() throws Exception {
        // The out subdirectory does not exist beforehand, yet one file is listed there after the
        // run, so the export creates the missing parent directory.
        File local = new File(folder.getRoot(), "out/plu.xml");
        // A scheduled task with two exports of folder 5: one to a local path and one to the FTP
        // server under /up.
        Task task = exportTask(OnOffEnum.ON.value(), export("5", local.getPath(), "LOCAL_SERVER"),
                export("5", "ftp://127.0.0.1:" + TestContext.ftpPort() + "/up/plu.xml", "REMOTE"));

        TaskExec exec = TestContext.runTask(task);

        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        File[] written = local.getParentFile().listFiles();
        assertEquals(1, written.length);
        // The file is not named plu.xml itself, which is why the test lists the directory and
        // matches the name instead of opening local.
        assertTrue(written[0].getName().matches("plu" + STAMP + "\\.xml"));
        String xml = new String(Files.readAllBytes(written[0].toPath()), "UTF-8");
        // One read checks three things: PLU 2 of folder 5 is present, ET text b is exported at
        // index 0, and the folder-6 item is absent.
        assertTrue(xml.contains("<PLU>2</PLU>") && xml.contains("<ETText Index=\"0\">b</ETText>") && !xml.contains("Other folder"));
        String[] uploaded = new File(TestContext.ftpHome(), "up").list();
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].matches("plu" + STAMP + "\\.xml"));
        // The detail with isSubtaskStart OFF is the sub-task's closing entry, and its remark
        // carries success and failure counts per data type.
        GroupTaskLogDetail end = context.getBean(GroupTaskLogDetailService.class)
                .list(new CommonFilter().addExact("groupTaskLog.id", task.getId()).addExact("isSubtaskStart", OnOffEnum.OFF.value()), null).get(0);
        assertEquals("PLU(Success:2,Failed:0),ET(Success:2,Failed:0)", end.getRemark());
    }

    @Test
    public void manualExportSendsItsStatusAndSplitsIntoBatches() throws Exception {
        File local = new File(folder.getRoot(), "manual.xml");
        // An unscheduled run (isScheduled OFF) of the 501-row folder 8, which is expected to
        // publish its status on the export topic.
        Task task = exportTask(OnOffEnum.OFF.value(), export("8", local.getPath(), "LOCAL_SERVER"));
        Connection connection = context.getBean(ConnectionFactory.class).createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The subscriber is created before the task runs because a non-durable topic consumer
            // only receives messages published after it exists.
            javax.jms.MessageConsumer consumer = session.createConsumer(session.createTopic(JmsSender.TOPIC_EXPORT_UPDATED));

            assertEquals(TaskResultEnum.SUCCESSFUL.value(), TestContext.runTask(task).getResult());

            // receive returns null after 5000 ms without a message, and getText on that null would
            // then throw.
            String status = ((TextMessage) consumer.receive(5000)).getText();
            // The status text is also the assertion message, so a failure shows the JSON that was
            // actually received.
            assertTrue(status, status.contains("\"result\":1") && status.contains("\"writeSuccessCount\":501"));
        } finally {
            connection.close();
        }
        assertTrue(local.isFile());
        // Batch files go to a split directory under ExporterSubTask.EXPORT_DIR_PATH, outside the
        // temporary folder.
        assertEquals(2, new File(ExporterSubTask.EXPORT_DIR_PATH + "split").list().length);
    }

    @Test
    public void cancelledTaskEndsWithExportCancelAndLeavesTheSet() throws Exception {
        Task task = exportTask(OnOffEnum.ON.value(), export("5", new File(folder.getRoot(), "c.xml").getPath(), "LOCAL_SERVER"));
        // The task id is marked as cancelled before the run, so the export ends with EXPORT_CANCEL
        // instead of writing the file.
        ExportCancelTaskSet.add(task.getId());

        TaskExec exec = TestContext.runTask(task);

        assertEquals(TaskResultDetailEnum.EXPORT_CANCEL.value(), exec.getResultDetail());
        // After the run the id is no longer in the set, so the cancellation does not carry over to
        // a later run of the same task.
        assertFalse(ExportCancelTaskSet.isCancelled(task.getId()));
    }

    @Test
    public void configurationCopyAndUploadFailures() throws Exception {
        // A null folder list fails while the configuration loads, and the detail is the shared
        // import/export configuration error.
        assertFailure(export(null, new File(folder.getRoot(), "x.xml").getPath(), "LOCAL_SERVER"),
                TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR);
        // newFile makes a regular file, so a path beneath it cannot be written and the export
        // reports EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR.
        File file = folder.newFile("file");
        assertFailure(export("5", new File(file, "x.xml").getPath(), "LOCAL_SERVER"), TaskResultDetailEnum.EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR);
        // An unwritable FTP path and a port on which the test starts no server both report
        // EXPORT_FTP_WRITE_ERROR.
        assertFailure(export("5", "ftp://127.0.0.1:" + TestContext.ftpPort() + "/blocked/x.xml", "REMOTE"), TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR);
        assertFailure(export("5", "ftp://127.0.0.1:" + TestContext.freePort() + "/x.xml", "REMOTE"), TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR);
    }

    private void assertFailure(String exportId, TaskResultDetailEnum detail) throws Exception {
        TaskExec exec = TestContext.runTask(exportTask(OnOffEnum.ON.value(), exportId));
        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        assertEquals(detail.value(), exec.getResultDetail());
    }

    /**
     * Creates the Task with the given export ids, then sets the task on each stored TaskExport and
     * updates it, so each id must already be created by export().
     */
    private Task exportTask(Short isScheduled, String... exportIds) {
        Task task = TestContext.newTask("EXPORT", exportIds);
        task.setIsScheduled(isScheduled);
        context.getBean(TaskService.class).create(task);
        for (String exportId : exportIds) {
            TaskExport export = context.getBean(TaskExportService.class).find(exportId);
            export.setTask(task);
            context.getBean(TaskExportService.class).update(export);
        }
        return task;
    }

    /**
     * Stores a TaskExport for export types 1 and 2, whose PLU and ET output the tests check, under
     * a random UUID and returns that id; urlType LOCAL_SERVER takes a file path and REMOTE takes
     * an ftp URL.
     */
    private String export(String folderNos, String path, String urlType) {
        TaskExport export = new TaskExport();
        export.setId(UUID.randomUUID().toString());
        export.setExportTypes("1,2");
        export.setFolderNos(folderNos);
        export.setDestDatafilePath(path);
        export.setDestDatafileUrlType(urlType);
        export.setRemoteLoginName("mt");
        export.setRemoteLoginPwd("pw");
        context.getBean(TaskExportService.class).create(export);
        return export.getId();
    }
}
