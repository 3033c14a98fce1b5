/*
 * Runs FUNCTION_MANAGEMENT sub-tasks that send a function-code content to scales over TCP and
 * record per-scale results in the taskTransLog, transExec and groupTaskLogDetail tables. A
 * ScaleStandIn server on a free port keeps each content it receives as a JSON string for the tests
 * to inspect, and a second scale points at a port on which no server is started. The tests cover a
 * scheduled run through TestContext.runTask, a manual run through the functionManagementSubTask
 * bean with JMS status messages, Transmitter and Poller against a socket that never replies, and
 * NormalContentIterator on its own. After each test every scale is disabled and the received list
 * is cleared, so the next test only targets the scales it inserts itself.
 */
package com.mt.mtstar.task.group.scalefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mt.mtstar.TestContext;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.SubTask;
import com.mt.mtstar.task.group.scaletrans.NormalContentIterator;
import com.mt.mtstar.task.group.scaletrans.bean.PollerParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.poller.Poller;
import com.mt.mtstar.task.group.scaletrans.transmitter.Transmitter;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.ScaleStandIn;

/**
 * FUNCTION_MANAGEMENT sub-tasks pushing the password content to the scale stand-in and a closed port.
 */
public class FunctionManagementGroupTaskTest {

    private static ApplicationContext context;

    private static JdbcTemplate jdbc;

    /**
     * Started once in start() and stopped in stop(); the ok and offline scales point at it.
     */
    private static ScaleStandIn standIn;

    private static int standInPort;

    @BeforeClass
    public static void start() throws Exception {
        context = TestContext.get();
        jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        // on conflict do nothing keeps the insert from failing when the rows already exist in the
        // shared database; NewType is the type whose scale is not targeted.
        jdbc.update("insert into scaletype (id) values ('bPro'), ('NewType') on conflict do nothing");
        jdbc.update("insert into users (id, loginName) values ('admin', 'Admin') on conflict do nothing");
        standInPort = TestContext.freePort();
        standIn = new ScaleStandIn(standInPort);
        standIn.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        standIn.stop();
    }

    @After
    public void disableScales() {
        // Disables every scale after each test, since later tests insert new scales under other
        // prefixes and must not reach earlier ones.
        jdbc.update("update scale set isEnabled = 0");
        standIn.getReceived().clear();
    }

    @Test
    public void scheduledRunSendsToOnlineScalesAndRecordsEachResult() throws Exception {
        // With the function disabled the run succeeds; enabled but with no enabled scale, it still
        // succeeds, reports NO_SCALE and sends nothing.
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), TestContext.runTask(functionTask(0)).getResult());
        TaskExec exec = TestContext.runTask(functionTask(1));
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        assertEquals(TaskResultDetailEnum.NO_SCALE.value(), exec.getResultDetail());
        assertTrue(standIn.getReceived().isEmpty());

        // Adds scales sok, sclosed, soffline and sother; only the first two are targets.
        insertScales("s");
        Task task = functionTask(1);
        exec = TestContext.runTask(task);

        // A single scale that cannot be reached makes the whole task FAILED.
        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        // Only sok receives anything: one content with data type 3, folder -666 and index 0.
        assertEquals(Arrays.asList("{\"dataType\":\"3\",\"folderNo\":-666,\"index\":0}"), standIn.getReceived());
        // %2$s reuses the parent table name, so each child table is joined on parent name plus
        // _id, and both log pairs are checked with one template.
        String results = "select r.scale_id || ':' || r.result from %s r join %s p on p.id = r.%2$s_id where p.task_id = ? order by 1";
        List<String> expected = Arrays.asList("sclosed:2", "sok:1");
        assertEquals(expected, jdbc.queryForList(String.format(results, "taskTransLogDetail", "taskTransLog"), String.class, task.getId()));
        assertEquals(expected, jdbc.queryForList(String.format(results, "transExecScale", "transExec"), String.class, task.getId()));
        // The closing entry of the sub-task counts one success and one failure.
        assertEquals("Scale(Success:1, Failed:1)", jdbc.queryForObject("select remark from groupTaskLogDetail where groupTaskLog_id = ?"
                + " and taskTransLog_id is not null and isSubtaskStart = 0", String.class, task.getId()));
    }

    @Test
    public void manualRunStaysFailedAfterALaterSuccessAndPublishesIt() throws Exception {
        insertScales("m");
        Task task = functionTask(1);
        // The task is made unscheduled and finished, and the transmission row gives it two
        // contents, so the sub-task sends twice.
        jdbc.update("update task set isScheduled = 0, isFinished = 1 where id = ?", task.getId());
        jdbc.update("insert into taskTransmission (id, task_id, subTaskIndex, taskDescription, transType, contentInfo) values (?, ?, -666, 'CODE', 1, ?)",
                UUID.randomUUID().toString(), task.getId(), "[{\"dataType\":\"3\",\"folderNo\":-666},{\"dataType\":\"3\",\"folderNo\":-666}]");
        SubTaskDto subTask = new SubTaskDto();
        subTask.setId(task.getId());
        // The execution map is built by hand with taskId, taskExecId, subTaskInfo and retryCount
        // 0, using the task id for the exec id.
        Map<String, Object> execContext = Map.of("taskId", task.getId(), "taskExecId", task.getId(), "subTaskInfo", subTask, "retryCount", 0);
        Connection connection = context.getBean(ConnectionFactory.class).createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The subscriber exists before execute runs, so it receives every status message
            // published during the run.
            MessageConsumer consumer = session.createConsumer(session.createTopic(JmsSender.TOPIC_TRANSMISSION_UPDATED));

            SubTaskResultDto result = context.getBean("functionManagementSubTask", SubTask.class).execute(execContext);

            assertEquals(TaskResultEnum.FAILED.value(), result.getResult());
            // mclosed is passed to the retry strategy as the only failed scale.
            assertEquals(Collections.singletonList("mclosed"), result.getRetryThresholdStrategyParam().get("failedScaleIdList"));
            // The first message announces data preparation; the loop keeps reading until a
            // one-second timeout and keeps the last message.
            String first = ((TextMessage) consumer.receive(1000)).getText();
            String last = first;
            for (TextMessage message; (message = (TextMessage) consumer.receive(1000)) != null;) {
                last = message.getText();
            }
            assertTrue(first.contains("ui_enum_task_result_data_prepare") && last.contains("\"result\":1"));
        } finally {
            connection.close();
        }
        assertEquals(2, standIn.getReceived().size());
        assertTrue(standIn.getReceived().get(1).contains("\"index\":1"));
        // The first content went to two scales with result 2, and the second went only to the
        // scale that succeeded, with result 1, so a failed scale is dropped for later contents.
        assertEquals(Arrays.asList("2:2", "1:1"), jdbc.queryForList("select scaleCount || ':' || result from taskTransLog where task_id = ?"
                + " order by bDatetime", String.class, task.getId()));
    }

    @Test
    public void transmitterRecordsAScaleThatDoesNotAcknowledgeAsFailed() throws Exception {
        // The socket is bound to an ephemeral port but never reads or replies, so the scale never
        // sends an acknowledgement.
        try (ServerSocket silent = new ServerSocket(0)) {
            Scale scale = new Scale();
            scale.setId("x");
            scale.setScaleIp("127.0.0.1");
            scale.setScalePort(silent.getLocalPort());
            TaskTransLogDetail detail = new TaskTransLogDetail();
            detail.setScale(scale);
            TransmitterParam param = new TransmitterParam();
            param.setCurrentContent(new ContentInfoDto());
            param.setTargetScaleList(Collections.singletonList(scale));
            param.setLogDetailMap(Collections.singletonMap("x", detail));
            PollerParam pollerParam = new PollerParam();
            pollerParam.setLog(new TaskTransLog());
            // Poller and Transmitter share one logDetailMap, so the poller sees the detail that
            // the send updates.
            pollerParam.setLogDetailMap(param.getLogDetailMap());
            Poller poller = context.getBean(Poller.class);

            ((Transmitter) context.getBean("transmitterMap", Map.class).get("3")).send(param);
            // Polls for up to 10000 ms until the poller returns a result and the log has a result
            // set.
            TestContext.waitFor(() -> poller.query(pollerParam) != null && pollerParam.getLog().getResult() != null, 10000);

            assertEquals(TaskResultEnum.FAILED.value(), pollerParam.getLog().getResult());
            assertEquals(TaskResultEnum.FAILED.value(), detail.getResult());
            // The missing acknowledgement is counted once as NG.
            assertEquals(Integer.valueOf(1), detail.getNgCount());
            assertEquals(Collections.singletonList("x"), poller.query(pollerParam).getFailedScaleIdList());
        }
    }

    @Test
    public void iteratorNumbersAndGoesOnAfterAFailureUntilNoScaleIsLeft() {
        List<ContentInfoDto> contents = Arrays.asList(new ContentInfoDto(), new ContentInfoDto(), new ContentInfoDto());
        // next returns the following content after either result and sets its index (2 for the
        // third); it returns null past the end, or immediately when its second argument is true,
        // and first() on an empty list returns null.
        NormalContentIterator iterator = new NormalContentIterator(contents);
        assertSame(contents.get(0), iterator.first());
        assertSame(contents.get(1), iterator.next(TaskResultEnum.FAILED.value(), false));
        assertSame(contents.get(2), iterator.next(TaskResultEnum.SUCCESSFUL.value(), false));
        assertEquals(Integer.valueOf(2), contents.get(2).getIndex());
        assertNull(iterator.next(TaskResultEnum.SUCCESSFUL.value(), false));
        iterator.first();
        assertNull(iterator.next(TaskResultEnum.SUCCESSFUL.value(), true));
        assertNull(new NormalContentIterator(new ArrayList<ContentInfoDto>()).first());
    }

    /**
     * Online enabled scales of a listed type in the default folder, on the stand-in and on a closed port, and two that
     * are no target.
     */
    private static void insertScales(String prefix) throws Exception {
        // Every scale has scale number 1 in store 1; only the id, port, type and online status
        // differ.
        String sql = "insert into scale (id, scaleNo, storeNo, scaleIp, scalePort, scaleType_id, onlineStatus, isEnabled, folderNo)"
                + " values (?, 1, 1, '127.0.0.1', ?, ?, ?, 1, 0)";
        jdbc.update(sql, prefix + "ok", standInPort, "bPro", 1);
        // TestContext.freePort() supplies a port on which the test starts no server, so sending to
        // this scale fails.
        jdbc.update(sql, prefix + "closed", TestContext.freePort(), "bPro", 1);
        jdbc.update(sql, prefix + "offline", standInPort, "bPro", 0);
        jdbc.update(sql, prefix + "other", standInPort, "NewType", 1);
    }

    private static Task functionTask(int isEnabled) {
        String id = UUID.randomUUID().toString();
        // Stores one content with the given isEnabled flag and reuses its id as the task id, so
        // the task's single sub-task refers to it.
        jdbc.update("insert into taskFunctionManagement (id, contentInfo) values (?, ?)", id, "[{\"functionCode\":\"CODE\",\"isEnabled\":" + isEnabled + "}]");
        Task task = TestContext.newTask("FUNCTION_MANAGEMENT", id);
        task.setId(id);
        context.getBean(TaskService.class).create(task);
        return task;
    }
}
