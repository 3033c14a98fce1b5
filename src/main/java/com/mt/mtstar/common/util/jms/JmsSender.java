/*
 * Serializes status beans to JSON with one shared Jackson ObjectMapper and sends the text through
 * the Spring JmsTemplate. Each kind of update goes to its own fixed destination name. Send and
 * serialization errors are only logged, so callers carry on.
 */
package com.mt.mtstar.common.util.jms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.jms.TransStatusBean;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Component;

/**
 * 将状态以JSON文本发送到消息主题
 */
@Component
public class JmsSender {

    private static final Logger logger = LoggerFactory.getLogger(JmsSender.class);

    /**
     * Receivers must listen on these exact destination strings.
     */
    public static final String TOPIC_TASK_EXEC_UPDATED = "mtstar.taskExec.updated";

    public static final String TOPIC_IMPORT_UPDATED = "mtstar.import.updated";

    public static final String TOPIC_EXPORT_UPDATED = "mtstar.export.updated";

    public static final String TOPIC_TRANSMISSION_UPDATED = "mtstar.transmission.updated";

    private final ObjectMapper jsonMapper = new ObjectMapper();

    @Resource
    private JmsTemplate jmsTemplate;

    public void sendTaskExecUpdated(TaskExec taskExec) {
        // The TaskExec entity is first wrapped in a TaskExecBean, and that bean is what gets
        // serialized.
        sendTaskExecUpdated(new TaskExecBean(taskExec));
    }

    public void sendTaskExecUpdated(TaskExecBean taskExecBean) {
        send(TOPIC_TASK_EXEC_UPDATED, taskExecBean);
    }

    public void sendImportUpdated(ImportStatusBean importStatusBean) {
        send(TOPIC_IMPORT_UPDATED, importStatusBean);
    }

    public void sendExportUpdated(ExportStatusBean exportStatusBean) {
        send(TOPIC_EXPORT_UPDATED, exportStatusBean);
    }

    public void sendTransmissionUpdated(TransStatusBean transStatusBean) {
        send(TOPIC_TRANSMISSION_UPDATED, transStatusBean);
    }

    private void send(String topic, Object bean) {
        try {
            // The template's message converter turns a String payload into a text message. A
            // configured ObjectMapper can be shared across threads.
            jmsTemplate.convertAndSend(topic, jsonMapper.writeValueAsString(bean));
        } catch (Exception e) {
            logger.error("Exception while sending message to " + topic, e);
        }
    }
}
