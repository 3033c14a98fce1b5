/*
 * Shared fixture for the integration tests. get() builds one Spring context per JVM, but first it
 * empties every table in the public schema and sets upgrade.server.url to a port found free, so
 * the context starts against an empty database. ftpPort() and ftpHome() start one embedded FTP
 * server in a temp directory when first called, and startFtpServer also lets a test start its own
 * server. newTask builds a ONCE task from sub-task JSON. runTask saves that task, hands it to the
 * scheduler and polls through waitFor until the exec is FINISHED and the group log has a result.
 * runTask calls get() itself, so callers need no setup.
 */
package com.mt.mtstar;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The program's own context, started once for all tests on an emptied test database with upgrade.server.url on a
 * free port, and an embedded FTP server.
 */
public class TestContext {

    /**
     * Built once and kept for the whole JVM, so beans and any state they hold carry over between
     * test classes.
     */
    private static ClassPathXmlApplicationContext context;

    /**
     * Stays null until ftpPort() first runs, so it also serves as the flag that the shared FTP
     * server is running.
     */
    private static File ftpHome;

    private static int ftpPort;

    /**
     * Synchronized so that concurrent first callers build only one context. The property is set
     * before the context is built, so the context can resolve it while it loads.
     */
    public static synchronized ClassPathXmlApplicationContext get() throws Exception {
        if (context == null) {
            emptyDatabase();
            System.setProperty("upgrade.server.url", "http://127.0.0.1:" + freePort());
            context = new ClassPathXmlApplicationContext("applicationContext.xml");
        }
        return context;
    }

    private static void emptyDatabase() throws Exception {
        // The jdbc.url system property overrides the default local database. The login is fixed.
        String url = System.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/mtstar_test");
        try (Connection connection = DriverManager.getConnection(url, "postgres", "postgres");
                Statement statement = connection.createStatement()) {
            List<String> tables = new ArrayList<String>();
            // Lists the tables at run time, so tables added to the schema are emptied with no
            // change here.
            try (ResultSet rs = statement.executeQuery("select tablename from pg_tables where schemaname = 'public'")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            // With no tables the truncate is skipped. Otherwise all tables go in one statement,
            // and cascade lets tables that other tables reference be emptied too; tables a and b
            // give "truncate table a, b cascade".
            if (!tables.isEmpty()) {
                statement.execute("truncate table " + String.join(", ", tables) + " cascade");
            }
        }
    }

    /**
     * The port of upgrade.server.url, where nothing answers until a test starts the stand-in there.
     */
    public static int upgradeServerPort() {
        return java.net.URI.create(System.getProperty("upgrade.server.url")).getPort();
    }

    /**
     * The port of an FTP server shared by the tests, started on first use; its user mt (password pw) writes under ftpHome().
     */
    public static synchronized int ftpPort() throws Exception {
        // Checked under the lock, so each JVM gets only one temp directory and one server.
        if (ftpHome == null) {
            ftpHome = java.nio.file.Files.createTempDirectory("ftp").toFile();
            ftpPort = freePort();
            startFtpServer(ftpHome, ftpPort);
        }
        return ftpPort;
    }

    public static File ftpHome() throws Exception {
        // Called only for its side effect of starting the shared server, so the returned home
        // exists.
        ftpPort();
        return ftpHome;
    }

    /**
     * Port 0 lets the OS choose a free port. The socket is closed on return so that the caller,
     * such as the FTP server or the upgrade URL, can bind that port.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A started FTP server whose user mt (password pw) may write under home.
     */
    public static FtpServer startFtpServer(File home, int port) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("mt");
        user.setPassword("pw");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission built with no path grants writing anywhere under the user's home
        // directory.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        // The user manager comes from a properties factory with nothing configured, so the user
        // saved on the next line is the only login.
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        FtpServer server = serverFactory.createServer();
        // start() binds the port. The server then runs until a caller stops it, and ftpPort()
        // never stops the shared one.
        server.start();
        return server;
    }

    /**
     * Polls every 200 ms. The deadline is checked only after a false result, so with a 1000 ms
     * timeout a condition that first holds on the sixth call still passes. A condition that never
     * holds fails after roughly 1000 to 1200 ms. Exceptions thrown by the condition propagate.
     */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            Thread.sleep(200);
        }
    }

    /**
     * An unsaved ONCE task, scheduled and not finished, whose sub-tasks of one type have the given ids.
     */
    public static Task newTask(String taskType, String... subTaskIds) {
        // The JSON is built by hand and the ids and type are inserted unescaped, so they must not
        // contain quotes. Type T with ids a and b gives
        // [{"id":"a","taskType":"T","subTaskIndex":0},{"id":"b","taskType":"T","subTaskIndex":1}].
        StringBuilder subTasks = new StringBuilder("[");
        for (int i = 0; i < subTaskIds.length; i++) {
            subTasks.append(i == 0 ? "" : ",").append("{\"id\":\"").append(subTaskIds[i]).append("\",\"taskType\":\"")
                    .append(taskType).append("\",\"subTaskIndex\":").append(i).append("}");
        }
        Task task = new Task();
        task.setSubTasks(subTasks.append("]").toString());
        task.setTriggerType(TaskTriggerTypeEnum.ONCE.value());
        task.setIsScheduled(OnOffEnum.ON.value());
        task.setIsFinished(OnOffEnum.OFF.value());
        task.setCanRetry(OnOffEnum.OFF.value());
        task.setExecCount(0);
        task.setCreator("admin");
        // GroupTaskExecuteJobTest copies this time into the exec as its task version.
        task.setmDatetime(new Date());
        return task;
    }

    /**
     * Saves the task if new, lets the program's scheduler start it as at start-up and waits for its exec to finish and its log to hold the result.
     */
    public static TaskExec runTask(Task task) throws Exception {
        // A task that already has an id is not created again, so callers may save and adjust it
        // first.
        if (task.getId() == null) {
            get().getBean(TaskService.class).create(task);
        }
        get().getBean(TaskScheduler.class).scheduleUnfinishedTasks();
        TaskExecService taskExecService = get().getBean(TaskExecService.class);
        GroupTaskLogService groupTaskLogService = get().getBean(GroupTaskLogService.class);
        // The exec status and the group log result are checked in the same poll, for up to 30 s.
        // If the log row is missing, getResult throws and the exception propagates instead of
        // waiting.
        waitFor(() -> {
            TaskExec exec = taskExecService.find(task.getId());
            return exec != null && TaskStatusEnum.FINISHED.value().equals(exec.getStatus())
                    && groupTaskLogService.find(task.getId()).getResult() != null;
        }, 30000);
        // Reads the exec again so the caller gets its stored final state.
        return taskExecService.find(task.getId());
    }
}
