/*
 * Sends one content as a single JSON line to each target scale over its own TCP connection, each
 * on the Spring TaskExecutor, and treats an answer line of OK as success. send returns at once
 * with an empty TransmitterResult, so outcomes reach the caller only through the log details that
 * the background tasks fill. The pre- and post-send hooks do nothing, and delete and retrieve
 * throw.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Component;

/**
 * 密码内容的下发：同时向各目标秤(scaleIp:scalePort)的TCP连接发送一行内容的JSON，秤回复一行“OK”即为成功；
 * 各秤的结果记入其日志明细
 */
@Component
public class PasswordTransmitter implements Transmitter {

    private static final Logger logger = LoggerFactory.getLogger(PasswordTransmitter.class);

    private static final String ACKNOWLEDGEMENT = "OK";

    /**
     * Milliseconds, used both for connecting and for waiting on the answer line.
     */
    private static final int TIMEOUT = 3000;

    private final ObjectMapper jsonMapper = new ObjectMapper();

    @Resource
    private TaskExecutor taskExecutor;

    @Override
    public void preSend(List<Scale> targetScaleList) {
    }

    @Override
    public TransmitterResult send(TransmitterParam param) throws Exception {
        // Serialized once for all scales; the trailing newline ends the line the scale reads.
        String line = jsonMapper.writeValueAsString(param.getCurrentContent()) + "\n";
        for (Scale scale : param.getTargetScaleList()) {
            TaskTransLogDetail detail = param.getLogDetailMap().get(scale.getId());
            // The start time is set before the task is queued, so it precedes the end time set in
            // record.
            detail.setbDatetime(new Date());
            // The lambda runs on an executor thread, so send does not wait for any scale.
            taskExecutor.execute(() -> record(detail, sendTo(scale, line)));
        }
        return new TransmitterResult();
    }

    private boolean sendTo(Scale scale, String line) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(scale.getScaleIp(), scale.getScalePort()), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
            // readLine gives null if the scale closes without sending a line, which counts as
            // failure; a read that takes longer than TIMEOUT throws and is logged below.
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return ACKNOWLEDGEMENT.equals(answer);
        } catch (Exception e) {
            logger.error("Exception while sending to scale " + scale.getScaleIp() + ":" + scale.getScalePort() + ": " + e);
            return false;
        }
    }

    private void record(TaskTransLogDetail detail, boolean isSuccessful) {
        synchronized (detail) {
            // One content per scale: a total of 1, with either one OK or one NG.
            detail.setTotalCount(1);
            detail.setOkCount(isSuccessful ? 1 : 0);
            detail.setNgCount(isSuccessful ? 0 : 1);
            detail.seteDatetime(new Date());
            detail.setResultDetail(isSuccessful ? null : TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
            // A non-null result is what PollerImpl counts as finished.
            detail.setResult(isSuccessful ? TaskResultEnum.SUCCESSFUL.value() : TaskResultEnum.FAILED.value());
        }
    }

    @Override
    public void postSend(List<Scale> successfulScaleList) {
    }

    @Override
    public TransmitterResult delete(TransmitterParam param) {
        throw new UnsupportedOperationException("Password content can only be sent.");
    }

    @Override
    public TransmitterResult retrieve(TransmitterParam param) {
        throw new UnsupportedOperationException("Password content can only be sent.");
    }
}
