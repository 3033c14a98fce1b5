/*
 * Runs DATABASE_BACKUP group tasks end to end through TestContext.runTask or the scheduler. Each
 * destination is saved as a TaskDatabaseBackup row, and its id becomes a sub-task id. The tests
 * cover: a once run to a local folder and the shared FTP server with its JMS notice; an
 * unreachable FTP destination that stops the next step; a dump from a missing database; a password
 * with shell characters; a timer task ending by count; and tasks that cannot be scheduled. Two
 * tests change fields of the shared LinuxBackupProcessor bean and restore them in finally, because
 * every test uses the same context.
 */
package com.mt.mtstar.task.group.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mt.mtstar.TestContext;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScheduleEndTypeEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskDatabaseBackup;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.task.TaskDatabaseBackupService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;

/**
 * Group tasks of DATABASE_BACKUP sub-tasks run by the program's scheduler: real PostgreSQL, pg_dump and FTP.
 */
public class DatabaseBackupGroupTaskTest {

    /**
     * Set once per class from the shared TestContext.
     */
    private static ApplicationContext context;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        context = TestContext.get();
    }

    @Test
    public void onceTaskBacksUpToLocalFolderAndFtpAndPublishesResult() throws Exception {
        File local = folder.newFolder("local");
        // Two sub-tasks in order, local folder first and then FTP, each naming a saved destination
        // by id.
        Task task = TestContext.newTask("DATABASE_BACKUP", backup("LOCAL_SERVER", local.getAbsolutePath()),
                backup("REMOTE", "ftp://127.0.0.1:" + TestContext.ftpPort() + "/folder"));

        ConnectionFactory connectionFactory = context.getBean(ConnectionFactory.class);
        Connection connection = connectionFactory.createConnection();
        try {
            // The consumer is created before the run because a non-durable topic subscriber only
            // gets messages published after it exists.
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createTopic(JmsSender.TOPIC_TASK_EXEC_UPDATED));

            TaskExec exec = TestContext.runTask(task);
            String taskId = task.getId();

            assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
            assertEquals(OnOffEnum.ON.value(), context.getBean(TaskService.class).find(taskId).getIsFinished());
            assertBackupFile(local);
            assertBackupFile(new File(TestContext.ftpHome(), "folder"));

            GroupTaskLog log = context.getBean(GroupTaskLogService.class).find(taskId);
            assertEquals(TaskResultEnum.SUCCESSFUL.value(), log.getResult());
            assertNotNull(log.geteDatetime());
            // Two successful sub-tasks leave 4 detail rows; the failing test below, stopped after
            // its first step, leaves 2.
            assertEquals(4, details(taskId).size());

            String finished = null;
            // Skips earlier update messages until one shows isFinished 1. The loop ends early if
            // no message arrives within 5 s.
            for (Message message = consumer.receive(5000); message != null && finished == null; message = consumer.receive(5000)) {
                String text = ((TextMessage) message).getText();
                if (text.contains("\"isFinished\":1")) {
                    finished = text;
                }
            }
            assertNotNull(finished);
            // Messages about other tasks could also carry isFinished 1, so this one must name this
            // task.
            assertTrue(finished.contains("\"taskId\":\"" + taskId + "\""));
        } finally {
            connection.close();
        }
    }

    @Test
    public void unreachableDestinationFailsTheRunAndStopsTheNextSubTask() throws Exception {
        File local = folder.newFolder("after");
        // Nothing listens on a port just found free, so the first sub-task fails. The local folder
        // stays empty, which shows the second step never ran.
        Task task = TestContext.newTask("DATABASE_BACKUP", backup("REMOTE", "ftp://127.0.0.1:" + TestContext.freePort() + "/folder"),
                backup("LOCAL_SERVER", local.getAbsolutePath()));
        TaskExec exec = TestContext.runTask(task);
        String taskId = task.getId();

        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        assertEquals(TaskResultEnum.FAILED.value(), context.getBean(GroupTaskLogService.class).find(taskId).getResult());
        assertEquals(2, details(taskId).size());
        assertEquals(0, local.list().length);
    }

    @Test
    public void failedDumpFailsTheRun() throws Exception {
        AbstractBackupProcessor processor = context.getBean(LinuxBackupProcessor.class);
        String jdbcUrl = processor.jdbcUrl;
        processor.jdbcUrl = jdbcUrl.replace("/" + processor.getDbName(), "/no_such_database");
        File local = folder.newFolder("failed");
        try {
            assertEquals(TaskResultEnum.FAILED.value(), TestContext.runTask(TestContext.newTask("DATABASE_BACKUP",
                    backup("LOCAL_SERVER", local.getAbsolutePath()))).getResult());
            // A failed dump writes no file to the destination.
            assertEquals(0, local.list().length);
        } finally {
            // Restored because later tests use the same bean.
            processor.jdbcUrl = jdbcUrl;
        }
    }

    @Test
    public void passwordWithShellCharactersStillBacksUp() throws Exception {
        AbstractBackupProcessor processor = context.getBean(LinuxBackupProcessor.class);
        String password = processor.jdbcPassword;
        // A quote and a dollar sign are characters a shell treats specially, yet the backup must
        // still succeed.
        processor.jdbcPassword = "it's $HOME";
        File local = folder.newFolder("special");
        try {
            assertEquals(TaskResultEnum.SUCCESSFUL.value(), TestContext.runTask(TestContext.newTask("DATABASE_BACKUP",
                    backup("LOCAL_SERVER", local.getAbsolutePath()))).getResult());
            assertBackupFile(local);
        } finally {
            processor.jdbcPassword = password;
        }
    }

    @Test
    public void timerTaskRunsOnItsCronUntilItsCount() throws Exception {
        File local = folder.newFolder("timer");
        Task task = TestContext.newTask("DATABASE_BACKUP", backup("LOCAL_SERVER", local.getAbsolutePath()));
        task.setTriggerType(TaskTriggerTypeEnum.TIMER.value());
        // A cron with a seconds field that fires every 2 s; ending by count at 2 stops it after
        // two runs.
        task.setCronExpression("0/2 * * * * ?");
        task.setScheduleEndType(ScheduleEndTypeEnum.BY_COUNT.value());
        task.setScheduleEndCount(2);
        context.getBean(TaskService.class).create(task);
        context.getBean(TaskScheduler.class).scheduleUnfinishedTasks();
        String taskId = task.getId();
        TaskService taskService = context.getBean(TaskService.class);
        TestContext.waitFor(() -> OnOffEnum.ON.value().equals(taskService.find(taskId).getIsFinished()), 20000);
        // Waits 2.5 s more, longer than one cron period, so a run after finishing would show in
        // the counts below.
        Thread.sleep(2500);

        assertEquals(Integer.valueOf(2), taskService.find(taskId).getExecCount());
        // One dump file per run, so two files.
        assertEquals(2, local.list().length);
    }

    @Test
    public void tasksThatCannotBeScheduledAreSkippedAtStart() throws Exception {
        TaskService taskService = context.getBean(TaskService.class);
        String subTask = backup("LOCAL_SERVER", folder.getRoot().getAbsolutePath());
        Task badCron = TestContext.newTask("DATABASE_BACKUP", subTask);
        badCron.setTriggerType(TaskTriggerTypeEnum.TIMER.value());
        // Five fields, where the expression in the timer test has six, so this task cannot be
        // scheduled.
        badCron.setCronExpression("*/5 * * * *");
        Task badPath = TestContext.newTask("DATABASE_BACKUP", subTask);
        badPath.setTriggerType(TaskTriggerTypeEnum.FILE.value());
        badPath.setFileWatchPath("127.0.0.1/in/*.csv");
        taskService.create(badCron);
        taskService.create(badPath);
        File local = folder.newFolder("good");
        try {
            // runTask's scheduling pass meets both bad tasks, and the good task must still run
            // with one file written.
            TaskExec exec = TestContext.runTask(TestContext.newTask("DATABASE_BACKUP", backup("LOCAL_SERVER", local.getAbsolutePath())));
            assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
            assertEquals(1, local.list().length);
        } finally {
            // Marked finished so later scheduling passes skip them.
            for (Task task : new Task[] { badCron, badPath }) {
                task.setIsFinished(OnOffEnum.ON.value());
                taskService.update(task);
            }
        }
    }

    /**
     * Saves a destination with the FTP user from TestContext, set for local destinations too, and
     * returns its generated id for use as a sub-task id.
     */
    private String backup(String urlType, String path) {
        TaskDatabaseBackup backup = new TaskDatabaseBackup();
        backup.setDestDatafileUrlType(urlType);
        backup.setDestDatafilePath(path);
        backup.setRemoteLoginName("mt");
        backup.setRemoteLoginPwd("pw");
        context.getBean(TaskDatabaseBackupService.class).create(backup);
        return backup.getId();
    }

    private List<GroupTaskLogDetail> details(String taskId) {
        // Every detail row whose group log id equals the task id.
        return context.getBean(GroupTaskLogDetailService.class).list(new CommonFilter().addExact("groupTaskLog.id", taskId), null);
    }

    private void assertBackupFile(File dir) throws Exception {
        File[] files = dir.listFiles();
        // Exactly one file per directory, named DbFile, then 14 digits, then .bak.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("DbFile\\d{14}\\.bak"));
        List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        // The first two lines are header comments. After them the dump must include the DDL of the
        // task table.
        assertEquals("-- 1.0.0", lines.get(0));
        assertEquals("-- Acme Instruments", lines.get(1));
        assertTrue(String.join("\n", lines).contains("CREATE TABLE public.task"));
    }
}
