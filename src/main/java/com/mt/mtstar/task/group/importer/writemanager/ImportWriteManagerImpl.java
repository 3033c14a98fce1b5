/*
 * Base for write managers: a subclass implements doWrite and reports progress and failure through
 * sendUpdate and fail, both of which end in send. send publishes the ImportStatusBean over JMS
 * only when there is no TaskExecBean. Otherwise it sends the exec bean, and the status bean itself
 * is not sent.
 */
package com.mt.mtstar.task.group.importer.writemanager;

import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.ImportWriteStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.service.data.DataFolderService;
import com.mt.mtstar.service.data.ImportTransTypeService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.batchwriter.BatchWriter;
import com.mt.mtstar.task.group.importer.ImportWriteParam;

import java.util.Map;

import javax.annotation.Resource;

/**
 * 将解析后的导入文件写入数据库；手动执行(无TaskExecBean)时发送导入状态，定时执行时发送TaskExecBean
 */
public abstract class ImportWriteManagerImpl {

    /**
     * Volatile, so a cancel flag set from another thread is seen by the thread running doWrite.
     */
    protected volatile boolean isCancelled;

    @Resource
    protected Map<String, BatchWriter> batchWriterMap;

    @Resource
    protected ImportTransTypeService importTransTypeService;

    @Resource
    protected DataFolderService dataFolderService;

    @Resource
    protected TaskService taskService;

    @Resource
    private JmsSender jmsSender;

    public abstract ImportStatusBean doWrite(ImportWriteParam importWriteParam);

    /**
     * Marks the overall status and, when given, the per-type write status with the same detail
     * before sending, so both report the same cause.
     */
    protected void fail(ImportStatusBean statusBean, ImportWriteStatusBean writeStatusBean, TaskResultDetailEnum resultDetail, TaskExecBean taskExecBean) {
        statusBean.setResult(TaskResultEnum.FAILED.value());
        statusBean.setResultDetail(resultDetail.value());
        if (writeStatusBean != null) {
            writeStatusBean.setResult(TaskResultEnum.FAILED.value());
            writeStatusBean.setResultDetail(resultDetail.value());
        }
        send(statusBean, taskExecBean);
    }

    /**
     * Progress is stored on the bean before sending, so the sent status carries it; in scheduled
     * runs only the exec bean goes out.
     */
    protected void sendUpdate(ImportStatusBean statusBean, TaskExecBean taskExecBean, int progress) {
        statusBean.setWriteProgress(progress);
        send(statusBean, taskExecBean);
    }

    private void send(ImportStatusBean statusBean, TaskExecBean taskExecBean) {
        if (taskExecBean == null) {
            jmsSender.sendImportUpdated(statusBean);
        } else {
            jmsSender.sendTaskExecUpdated(taskExecBean);
        }
    }
}
