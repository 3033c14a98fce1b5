package com.mt.mtstar.task.filewatcher;

import static org.junit.Assert.assertEquals;

import com.mt.mtstar.TestContext;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScheduleEndTypeEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.SubTask;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;

/**
 * A FILE task run by the program's scheduler when its watched FTP file appears or changes.
 */
public class FileTriggeredTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void runsWhenAMatchingFileIsAddedOrChanged() throws Exception {
        ApplicationContext context = TestContext.get();
        AtomicInteger runs = new AtomicInteger();
        ((Map<String, SubTask>) context.getBean("subTaskMap")).put("COUNT", execContext -> {
            runs.incrementAndGet();
            SubTaskResultDto result = new SubTaskResultDto();
            result.setResult(TaskResultEnum.SUCCESSFUL.value());
            return result;
        });
        File home = folder.newFolder();
        File in = new File(home, "in");
        in.mkdir();
        int port = TestContext.freePort();
        FtpServer server = TestContext.startFtpServer(home, port);
        try {
            Task task = new Task();
            task.setSubTasks("[{\"id\":\"c\",\"taskType\":\"COUNT\",\"subTaskIndex\":0}]");
            task.setTriggerType(TaskTriggerTypeEnum.FILE.value());
            // Only .csv files directly in /in match, and the login is the user that startFtpServer
            // creates.
            task.setFileWatchPath("ftp://127.0.0.1:" + port + "/in/*.csv");
            task.setRemoteLoginName("mt");
            task.setRemoteLoginPwd("pw");
            // With ending by count at 2, the second run finishes the task, which the test waits
            // for below.
            task.setScheduleEndType(ScheduleEndTypeEnum.BY_COUNT.value());
            task.setScheduleEndCount(2);
            task.setIsFinished(OnOffEnum.OFF.value());
            task.setmDatetime(new Date());
            TaskService taskService = context.getBean(TaskService.class);
            taskService.create(task);
            context.getBean(TaskScheduler.class).scheduleUnfinishedTasks();

            // A .txt file does not match the pattern, so after 3 s the counter must still be 0.
            Files.write(new File(in, "a.txt").toPath(), "x".getBytes());
            Thread.sleep(3000);
            assertEquals(0, runs.get());

            // FTP listings give minutes, so each version is set a few minutes apart
            long minutesAgo = System.currentTimeMillis() - 600000;
            File csv = new File(in, "a.csv");
            Files.write(csv.toPath(), "1".getBytes());
            csv.setLastModified(minutesAgo);
            // The first matching file counts as added and triggers run 1. The 15 s timeout allows
            // for the watcher's polling.
            TestContext.waitFor(() -> runs.get() == 1, 15000);

            // Moves the time from 10 to 5 minutes ago, still in the past, so the listing shows a
            // different minute and the file counts as modified, giving run 2.
            csv.setLastModified(minutesAgo + 300000);
            TestContext.waitFor(() -> runs.get() == 2, 15000);
            // isFinished turns ON once the run count reaches the end count of 2.
            TestContext.waitFor(() -> OnOffEnum.ON.value().equals(taskService.find(task.getId()).getIsFinished()), 10000);

            // Deleting the file after the task has finished must not start a third run.
            csv.delete();
            Thread.sleep(3000);
            assertEquals(2, runs.get());
        } finally {
            // Stops only this test's server. The task stays in the database as finished.
            server.stop();
        }
    }
}
