package com.mt.mtstar.task.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mt.mtstar.TestContext;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.entity.ReleaseDownload;
import com.mt.mtstar.service.upgrade.ReleaseDownloadService;
import com.mt.mtstar.upgrade.NewReleaseDownloader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.context.ApplicationContext;

import stubs.UpgradeServerStandIn;

/**
 * CheckUpgradeJob fired by the program's scheduler against the upgrade server's stand-in and an embedded FTP server.
 */
public class CheckUpgradeJobTest {

    private static final JobKey JOB = new JobKey("checkUpgradeJob");

    private static ApplicationContext context;

    private static ReleaseDownloadService service;

    private static File ftpHome;

    private static FtpServer ftpServer;

    private static int ftpPort;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path releases;

    private UpgradeServerStandIn standIn;

    @BeforeClass
    public static void start() throws Exception {
        context = TestContext.get();
        service = context.getBean(ReleaseDownloadService.class);
        ftpHome = Files.createTempDirectory("ftp").toFile();
        ftpPort = TestContext.freePort();
        ftpServer = TestContext.startFtpServer(ftpHome, ftpPort);
    }

    @AfterClass
    public static void stop() {
        ftpServer.stop();
    }

    @Before
    public void startStandIn() throws Exception {
        releases = folder.newFile("releases.txt").toPath();
        standIn = new UpgradeServerStandIn(TestContext.upgradeServerPort(), releases);
        standIn.start();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void newerReleaseIsRecordedAndDownloaded() throws Exception {
        byte[] content = "release 1.0.1".getBytes(StandardCharsets.UTF_8);
        new File(ftpHome, "releases").mkdirs();
        Files.write(new File(ftpHome, "releases/mt-1.0.1.zip").toPath(), content);
        offer("1.0.1;2024-05-01 10:00:00;ftp://mt:pw@127.0.0.1:" + ftpPort + "/releases;mt-1.0.1.zip;Faster import");

        runJob();
        TestContext.waitFor(() -> service.find("1.0.1") != null && OnOffEnum.ON.value().equals(service.find("1.0.1").getIsFinished()), 20000);

        File file = new File(NewReleaseDownloader.DOWNLOAD_PATH + "mt-1.0.1.zip");
        try {
            ReleaseDownload download = service.find("1.0.1");
            assertEquals(file.getPath(), download.getFilePath());
            assertTrue(download.getFtpList().contains("\"fileName\":\"mt-1.0.1.zip\""));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
            assertFalse(new File(file.getPath() + ".temp").exists());
            assertTrue(standIn.getEvaluations().get(0).contains("\"version\":\"1.0.0\""));
        } finally {
            file.delete();
        }
    }

    @Test
    public void nothingIsRecordedWhenNothingIsNewerTheFileNameLeavesTheFolderOrTheServerIsSilent() throws Exception {
        int rows = service.list(null, null).size();
        offer("0.9.0;2023-01-01 00:00:00;ftp://mt:pw@127.0.0.1:21/releases;old.zip;Old");
        runJob();
        offer("9.0.0;2030-01-01 00:00:00;ftp://mt:pw@127.0.0.1:21/releases;../x;Escapes");
        runJob();
        assertTrue(standIn.getEvaluations().size() >= 2);
        standIn.stop();
        runJob();

        assertEquals(rows, service.list(null, null).size());
        assertNull(service.find("9.0.0"));
    }

    private void offer(String release) throws Exception {
        Files.write(releases, Collections.singletonList(release));
    }

    private void runJob() throws Exception {
        Scheduler scheduler = context.getBean(Scheduler.class);
        CountDownLatch done = new CountDownLatch(1);
        JobListenerSupport listener = new JobListenerSupport() {
            @Override
            public String getName() {
                return "checkUpgradeJobTest";
            }

            @Override
            public void jobWasExecuted(JobExecutionContext jobContext, JobExecutionException e) {
                done.countDown();
            }
        };
        scheduler.getListenerManager().addJobListener(listener, KeyMatcher.keyEquals(JOB));
        try {
            scheduler.triggerJob(JOB);
            assertTrue(done.await(30, TimeUnit.SECONDS));
        } finally {
            scheduler.getListenerManager().removeJobListener(listener.getName());
        }
    }
}
