/*
 * Drives rdp4j's DirectoryPoller over an FtpDirectory built from an FtpBean that points at the
 * single file /in/a.csv on a private FTP server. A listener turns added, removed and modified
 * callbacks into strings on a blocking queue. The test polls that queue with timeouts and requires
 * exactly added, then modified, then nothing more.
 */
package com.mt.mtstar.task.filewatcher.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.github.drapostolos.rdp4j.AbstractRdp4jListener;
import com.github.drapostolos.rdp4j.DirectoryPoller;
import com.github.drapostolos.rdp4j.FileAddedEvent;
import com.github.drapostolos.rdp4j.FileModifiedEvent;
import com.github.drapostolos.rdp4j.FileRemovedEvent;
import com.mt.mtstar.TestContext;
import com.mt.mtstar.domain.business.FtpBean;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Example: rdp4j's DirectoryPoller watching one FTP file through FtpDirectory.
 */
public class FtpDirectoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pollerReportsTheFtpFileAddedAndModified() throws Exception {
        File home = folder.newFolder();
        int port = TestContext.freePort();
        FtpServer server = TestContext.startFtpServer(home, port);
        FtpBean ftp = new FtpBean();
        ftp.setHost("127.0.0.1");
        ftp.setPort(port);
        ftp.setLoginName("mt");
        ftp.setLoginPwd("pw");
        // /in does not exist when polling starts; the test creates it below.
        ftp.setFolderPath("/in");
        ftp.setFileName("a.csv");

        // The poller's thread adds events and the test thread takes them in order.
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        // With initial-content events on, a file already present at the first poll would also be
        // reported as added. The 200 ms interval keeps the waits short.
        DirectoryPoller poller = DirectoryPoller.newBuilder().addPolledDirectory(new FtpDirectory(ftp))
                .enableFileAddedEventsForInitialContent().setPollingInterval(200, TimeUnit.MILLISECONDS)
                .addListener(new AbstractRdp4jListener() {
                    @Override
                    public void fileAdded(FileAddedEvent event) {
                        events.add("added");
                    }

                    @Override
                    public void fileRemoved(FileRemovedEvent event) {
                        events.add("removed");
                    }

                    @Override
                    public void fileModified(FileModifiedEvent event) {
                        events.add("modified");
                    }
                }).start();
        try {
            File file = new File(home, "in/a.csv");
            // Creating in under the home directory makes it visible over FTP as /in.
            file.getParentFile().mkdir();
            Files.write(file.toPath(), "1".getBytes());
            // poll returns null after 10 s with no event, which fails the assertion.
            assertEquals("added", events.poll(10, TimeUnit.SECONDS));
            Files.write(file.toPath(), "2".getBytes());
            // Moving lastModified 5 s ahead ensures the timestamp differs from the first version,
            // so the poller can see a change.
            file.setLastModified(file.lastModified() + 5000);
            assertEquals("modified", events.poll(10, TimeUnit.SECONDS));
            // each poll logs in anew; the file must not look removed once the server's login limit is reached
            assertNull(events.poll(3, TimeUnit.SECONDS));
        } finally {
            // The poller is stopped before the server so that no poll runs against a stopped
            // server.
            poller.stop();
            server.stop();
        }
    }
}
