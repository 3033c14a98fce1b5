/*
 * Runs a function-management sub task that pushes password content to online, enabled scales of a
 * fixed set of types. It reads the sub task's JSON settings and acts on each entry whose function
 * code matches and is switched on. For such an entry, execute finds or creates a dedicated
 * TaskTransmission and records a fresh TransExec. It then walks the content list with an iterator,
 * calling processTransmission once per item and passing only that step's successful scales to the
 * next. processTransmission sends through the Transmitter chosen by data type, polls until done,
 * then hands off to processTransmissionResult, which persists logs, publishes JMS status, folds
 * the outcome into the shared SubTaskResultDto and picks the next content.
 */
package com.mt.mtstar.task.group.scalefunction;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.FunctionManagementCodeEnum;
import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.common.constant.SyncStatusEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.FunctionManagementContentInfoDto;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskFunctionManagement;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.entity.TransExec;
import com.mt.mtstar.domain.entity.TransExecScale;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.jms.TransScaleStatusBean;
import com.mt.mtstar.domain.jms.TransStatusBean;
import com.mt.mtstar.service.auth.UserService;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskFunctionManagementService;
import com.mt.mtstar.service.task.TaskTransLogDetailService;
import com.mt.mtstar.service.task.TaskTransLogService;
import com.mt.mtstar.service.task.TaskTransmissionService;
import com.mt.mtstar.service.task.TransExecScaleService;
import com.mt.mtstar.service.task.TransExecService;
import com.mt.mtstar.task.group.SubTask;
import com.mt.mtstar.task.group.scaletrans.ContentIterator;
import com.mt.mtstar.task.group.scaletrans.NormalContentIterator;
import com.mt.mtstar.task.group.scaletrans.PskKeyNameRetriever;
import com.mt.mtstar.task.group.scaletrans.TransResultHandler;
import com.mt.mtstar.task.group.scaletrans.bean.PollerParam;
import com.mt.mtstar.task.group.scaletrans.bean.PollerResult;
import com.mt.mtstar.task.group.scaletrans.bean.RetrieveParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmissionParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmissionResult;
import com.mt.mtstar.task.group.scaletrans.bean.TransmissionResultProcessParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterResult;
import com.mt.mtstar.task.group.scaletrans.poller.Poller;
import com.mt.mtstar.task.group.scaletrans.transmitter.Transmitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Scheduled runs, which carry a TaskExecBean, report progress through that bean and write group
 * task log entries; manual runs publish TransStatusBean updates per scale instead.
 */
public class FunctionManagementSubTask implements SubTask {
	private static final Logger logger = LoggerFactory.getLogger(FunctionManagementSubTask.class);
	/**
	 * Polling bounds of 18000 rounds at 200 ms give about one hour (18000 × 200 ms = 3,600,000
	 * ms).
	 */
	private static final int RESULT_POLLING_MAX_COUNT = 18000;
	private static final int RESULT_POLLING_INTERVAL = 200;

	@Resource
	private Poller poller;
	@Resource
	private TaskFunctionManagementService taskFunctionManagementService;
	/**
	 * Keyed by data type string; processTransmission looks up the transmitter with the current
	 * content's data type, so a missing key ends that transmission through the exception path.
	 */
	@Resource
	private Map<String,Transmitter> transmitterMap;
	@Resource
	private TaskExecService taskExecService;
	@Resource
	private TaskTransmissionService taskTransmissionService;
	@Resource
	private TransExecService transExecService;
	@Resource
	private TaskTransLogService taskTransLogService;
	@Resource
	private TaskTransLogDetailService taskTransLogDetailService;
	@Resource
	private GroupTaskLogDetailService groupTaskLogDetailService;
	@Resource
	private TransExecScaleService transExecScaleService;
	@Resource
	private PskKeyNameRetriever pskKeyNameRetriever;
	@Resource
	private UserService userService;
	@Resource
	private ScaleService scaleService;
	@Resource
	private JmsSender jmsSender;

	/**
	 * Set from the context on every execute call and read later by processTransmission to label
	 * the operator of scheduled runs, so it always reflects the most recent call on this instance.
	 */
	private String creator;
	/**
	 * Scale type ids matched against "scaleType.id"; only scales of these types are ever targeted
	 * by this sub task.
	 */
	private final String[] oldScaleTypes = new String[] { "8442", "Apollo", "bCom", "bHigh", "bPro", "bTwin", "Etica", "i15", "RL00" };

	@Override
	public SubTaskResultDto execute(Map<String, Object> context) {
		String taskId = (String) context.get("taskId");
		String taskExecId = (String) context.get("taskExecId");
		SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
		Integer retryCount = (Integer) context.get("retryCount");
		// Counts as scheduled only when the context value equals the ON value; a missing or
		// different value means a manual run.
		boolean isScheduled = OnOffEnum.ON.value().equals(context.get("isScheduled"));
		this.creator = (String) context.get("creator");
		TaskExecBean taskExecBean = null;
		// The exec bean is read only for scheduled runs; a null bean is what later selects the
		// manual JMS path everywhere in this class.
		if(isScheduled) {
			taskExecBean = (TaskExecBean) context.get("execBean");
		}

		// The same result object is passed down and updated by processTransmissionResult, so its
		// final state reflects every content step.
		SubTaskResultDto result = new SubTaskResultDto();
		TransmissionParam transParam = new TransmissionParam();
		transParam.setRetryCount(retryCount);
		transParam.setTaskExecBean(taskExecBean);
		transParam.setResult(result);

		logger.info("Function Management task begins...");

		try {
			// A missing record or other failure here falls to the catch below and yields FAILED
			// with the unknown error detail.
			TaskFunctionManagement taskFunctionManagement = this.taskFunctionManagementService.find(subTask.getId());
			String contentInfo = taskFunctionManagement.getContentInfo();
			// With empty settings the result is returned without any result value being set.
			if (!StringUtils.isEmpty(contentInfo)) {
				ObjectMapper jsonMapper = new ObjectMapper();
				// Case-insensitive property matching and ignoring unknown fields let settings JSON
				// with extra or differently cased keys still parse.
				jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				FunctionManagementContentInfoDto[] contentInfoDtos = jsonMapper.readValue(contentInfo, FunctionManagementContentInfoDto[].class);
				if ((contentInfoDtos != null) && (contentInfoDtos.length > 0)) {

					for (FunctionManagementContentInfoDto functionDto : contentInfoDtos) {
						// Entries with other function codes are skipped; each matching entry runs
						// the whole transmission again.
						if (FunctionManagementCodeEnum.CODE.value().equals(functionDto.getFunctionCode())) {
							if (OnOffEnum.ON.value().equals(functionDto.getIsEnabled())) {

								// Reuses the stored transmission for this task when one exists,
								// otherwise creates and persists it.
								TaskTransmission trans = generateTaskTransmissionByFunctionCode(taskId);

								if (taskExecBean != null) {
									taskExecBean.setTransType(trans.getTransType());
								}
								transParam.setTrans(trans);

								// Removes existing execution records for this task, run and
								// transmission before the new one is created below.
								this.transExecService.delete(taskId, taskExecId, trans.getId());

								TransExec transExec = new TransExec();
								transExec.setTaskTransmission(trans);
								Task t = new Task();
								t.setId(taskId);
								transExec.setTask(t);
								TaskExec taskExec = this.taskExecService.find(taskExecId);
								transExec.setTaskExec(taskExec);
								transExec.setStoreNo(0);
								this.transExecService.create(transExec);
								transParam.setTransExec(transExec);

								// Targets are enabled scales from the default folder that are
								// online and of one of the listed old types.
								ScaleFilter sFilter = ScaleFilter.buildEnabledFromDefaultFolder();
								sFilter.addExact("onlineStatus", ScaleOnlineStatusEnum.ONLINE.value());
								sFilter.addWithin("scaleType.id", this.oldScaleTypes);
								List<Scale> targetScaleList = this.scaleService.list(sFilter, null);
								// The same list object is shared with the result's retry-threshold
								// parameters and the transmission parameters, so failures added
								// during any content step are visible in both.
								List<String> failedScaleIdList = new ArrayList<>();
								result.getRetryThresholdStrategyParam().put("failedScaleIdList", failedScaleIdList);
								transParam.setFailedScaleIdList(failedScaleIdList);
								List<ContentInfoDto> retryContentList = new ArrayList<>();
								transParam.setRetryContentList(retryContentList);

								TypeFactory typeFactory = jsonMapper.getTypeFactory();
								// For a freshly generated transmission this yields one PASSWORD
								// item with folder number -666.
								List<ContentInfoDto> contentList = jsonMapper.readValue(trans.getContentInfo(), 
										typeFactory.constructCollectionType(ArrayList.class, ContentInfoDto.class));
								ContentIterator iterator = new NormalContentIterator(contentList);

								// No first content means nothing can be sent, so the run ends as
								// FAILED right away.
								ContentInfoDto currentContent = iterator.first();
								if (currentContent == null) {
									logger.error("Unable to find the 1st content info.");
									result.setResult(TaskResultEnum.FAILED.value());
									result.setResultDetail(TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
									return result;
								}
								transParam.setIterator(iterator);

								// Each transmission continues only with the scales that succeeded in the previous one
								while (currentContent != null) {
									transParam.setCurrentContent(currentContent);
									transParam.setTargetScaleList(targetScaleList);
									// The loop ends when the iterator returns null; for example,
									// if the first content fails on 2 of 5 scales, the next
									// content is sent only to the other 3.
									TransmissionResult transResult = processTransmission(transParam);
									currentContent = transResult.getNextContent();
									targetScaleList = transResult.getSuccessfulScaleList();
								}
							} else {
								// A disabled function counts as a successful run without any
								// transmission.
								result.setResult(TaskResultEnum.SUCCESSFUL.value());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception while function management task.", e);
			result.setResult(TaskResultEnum.FAILED.value());
			result.setResultDetail(TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
		} finally {
			// The end detail is written for scheduled runs even after a failure; if that write
			// itself fails, the result becomes FAILED while its detail is kept.
			try {
				if (isScheduled) {
					this.groupTaskLogDetailService.create(
							GroupTaskLogDetailBuilder.createEndDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.FUNCTION_MANAGEMENT, new Date(), result.getResult(), result.getResultDetail()));
				}
			} catch (Exception e) {
				logger.error("Exception while logging report detail.", e);
				result.setResult(TaskResultEnum.FAILED.value());
			}
		}
		logger.info("Function Management task end...");
		return result;
	}

	/**
	 * Looks up the task's transmission by the -666 sub task index and the function code as
	 * description, returning the first match; otherwise builds one with a single password content
	 * item, type SEND, and persists it so later runs find it.
	 */
	private TaskTransmission generateTaskTransmissionByFunctionCode(String taskId) throws JsonProcessingException {
		CommonFilter commonFilter = new CommonFilter();
		commonFilter.addExact("task.id", taskId);
		commonFilter.addExact("subTaskIndex", -666);
		commonFilter.addExact("taskDescription", FunctionManagementCodeEnum.CODE.value());
		List<TaskTransmission> list = this.taskTransmissionService.list(commonFilter, null);
		// When several records match, only the first is used.
		if (list.size() > 0) {
			return list.get(0);
		}
		TaskTransmission trans = new TaskTransmission();
		Task t = new Task();
		t.setId(taskId);
		trans.setTask(t);
		trans.setSubTaskIndex(-666);
		trans.setTaskDescription(FunctionManagementCodeEnum.CODE.value());

		ContentInfoDto currentContent = new ContentInfoDto();
		currentContent.setDataType(DataTypeEnum.PASSWORD.value());
		currentContent.setFolderNo(-666);
		List<ContentInfoDto> contentInfoDtos = new ArrayList<ContentInfoDto>();
		contentInfoDtos.add(currentContent);
		ObjectMapper jsonMapper = new ObjectMapper();
		jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// This JSON is what execute parses back into the content list for the iterator.
		trans.setContentInfo(jsonMapper.writeValueAsString(contentInfoDtos));
		trans.setTransType(TransTypeEnum.SEND.value());
		trans.setScaleSelectType(0);
		trans.setDataSelectType(1);
		trans.setIsClear(OnOffEnum.OFF.value());
		this.taskTransmissionService.create(trans);
		return trans;
	}

	/**
	 * Runs one content item against the given scales: builds the transmission log with one detail
	 * per scale, sends through the transmitter, polls for completion, and returns the successful
	 * scales plus the next content chosen by processTransmissionResult.
	 */
	private TransmissionResult processTransmission(TransmissionParam transParam) {
		TransmissionResult transResult = new TransmissionResult();

		TaskTransmission trans = transParam.getTrans();
		TransExec transExec = transParam.getTransExec();
		ContentInfoDto currentContent = transParam.getCurrentContent();
		List<Scale> targetScaleList = transParam.getTargetScaleList();
		TaskExecBean taskExecBean = transParam.getTaskExecBean();
		if (taskExecBean != null) {
			// Exposes the current data type as the sub task detail in scheduled progress messages.
			taskExecBean.setSubTaskDetail(currentContent.getDataType());
		}

		TaskTransLog log = new TaskTransLog();
		log.setTask(trans.getTask());
		log.setTaskExec(transExec.getTaskExec());
		log.setTransExec(transExec);
		log.setContentType(currentContent.getDataType());
		log.setTransType(trans.getTransType());
		log.setIsByDept(trans.getIsByDept());
		log.setIsByCategory(trans.getIsByCategory());
		log.setIsClear(trans.getIsClear());
		log.setRetryCount(transParam.getRetryCount());
		log.setDataCount(0);
		log.setScaleCount(targetScaleList.size());
		log.setbDatetime(new Date());
		log.setSyncStatus(OnOffEnum.OFF.value());
		// Operator label: "Scheduled(loginName)" when a scheduled run has a creator, plain
		// "Scheduled" without one, and the task creator's login name for manual runs.
		if (taskExecBean != null) {
			if(!StringUtils.isEmpty(creator)) {
				String creatorName = this.userService.find(creator).getLoginName();
				log.setOperator(new StringBuilder("Scheduled(").append(creatorName).append(")").toString());
			}else {
				log.setOperator("Scheduled");
			}
		} else {
			String creatorName = this.userService.find(trans.getTask().getCreator()).getLoginName();
			log.setOperator(creatorName);
		}
		log.setFolderNo(CheckUtils.checkInteger(currentContent.getFolderNo()));

		TransmissionResultProcessParam resultProcessParam = new TransmissionResultProcessParam();
		resultProcessParam.setCurrentContent(currentContent);
		resultProcessParam.setIterator(transParam.getIterator());
		resultProcessParam.setLog(log);
		resultProcessParam.setResult(transParam.getResult());
		resultProcessParam.setRetryContentList(transParam.getRetryContentList());
		resultProcessParam.setTaskExecBean(taskExecBean);

		// The tree set sorts and removes duplicate store numbers; scales in stores 3, 1 and 3 give
		// the string "1,3".
		TreeSet<Integer> storeSet = new TreeSet<>();
		TaskTransLogDetail logDetail;
		for (Scale scale : targetScaleList) {
			logDetail = new TaskTransLogDetail();
			logDetail.setTaskTransLog(log);
			logDetail.setScale(scale);
			logDetail.setStoreNo(scale.getStoreNo());
			logDetail.setScaleNo(scale.getScaleNo());
			logDetail.setScaleIp(scale.getScaleIp());
			logDetail.setScalePort(scale.getScalePort());
			logDetail.setScaleType(scale.getScaleType());
			logDetail.setPskKeyboardType(scale.getSubType());
			logDetail.setConnType(scale.getConnType());
			logDetail.setSyncStatus(SyncStatusEnum.UNSYNCHRONIZED.value().shortValue());
			// Details are keyed by scale id, so two scales with the same id would keep only the
			// last detail.
			resultProcessParam.getLogDetailMap().put(scale.getId(), logDetail);
			storeSet.add(scale.getStoreNo());
		}
		StringBuilder storeStringBuilder = new StringBuilder();
		for (Integer store : storeSet) {
			storeStringBuilder.append(store).append(",");
		}
		// Drops the trailing comma; with no scales the stores string stays empty.
		if (storeStringBuilder.length() > 0) {
			storeStringBuilder.deleteCharAt(storeStringBuilder.length() - 1);
		}
		log.setStores(storeStringBuilder.toString());
		try {
			// With no target scales, the log is completed as successful with NO_SCALE and nothing
			// is sent. The one-millisecond pause before stamping the end time normally keeps the
			// elapsed value above zero.
			if (targetScaleList.isEmpty()) {
				Thread.sleep(1L);
				log.seteDatetime(new Date());
				log.setResult(TaskResultEnum.SUCCESSFUL.value());
				log.setResultDetail(TaskResultDetailEnum.NO_SCALE.value());
				resultProcessParam.setEmptyTargetScales(true);
				ContentInfoDto next = processTransmissionResult(resultProcessParam, 0);
				transResult.setNextContent(next);
				return transResult;
			}

			if (taskExecBean == null) {
				// Manual runs first show every scale with the data-prepare text key before sending
				// starts.
				TransStatusBean transStatusBean = new TransStatusBean(log, resultProcessParam.getLogDetailMap().values());
				for (TransScaleStatusBean transScaleStatusBean : transStatusBean.getScales().values()) {
					transScaleStatusBean.setResultText("ui_enum_task_result_data_prepare");
				}
				this.jmsSender.sendTransmissionUpdated(transStatusBean);
			} else {
				taskExecBean.setProgress(0);
				this.jmsSender.sendTaskExecUpdated(taskExecBean);
			}

			Transmitter transmitter = this.transmitterMap.get(currentContent.getDataType());
			TransmitterParam tp = new TransmitterParam();
			tp.setCurrentContent(currentContent);
			tp.setImportInfoMap(transParam.getImportInfoMap());
			tp.setLog(log);
			tp.setLogDetailMap(resultProcessParam.getLogDetailMap());
			tp.setTargetScaleList(targetScaleList);
			tp.setTrans(trans);
			Integer transType = trans.getTransType();
			TransmitterResult tr = null;

			// preSend and postSend bracket only SEND; DELETE and RETRIEVE call their transmitter
			// methods directly.
			if (transType.equals(TransTypeEnum.SEND.value())) {
				transmitter.preSend(targetScaleList);
				tr = transmitter.send(tp);
			} else if (transType.equals(TransTypeEnum.DELETE.value())) {
				tr = transmitter.delete(tp);
			} else if (transType.equals(TransTypeEnum.RETRIEVE.value())) {
				tr = transmitter.retrieve(tp);
			}

			if (taskExecBean == null) {
				TransStatusBean transStatusBean = new TransStatusBean(log, resultProcessParam.getLogDetailMap().values());
				this.jmsSender.sendTransmissionUpdated(transStatusBean);
			}

			// Transmitter failures are added to the shared failed-id list so the retry parameters
			// see them.
			transResult.setSuccessfulScaleList(tr.getSuccessfulScaleList());
			transParam.getFailedScaleIdList().addAll(tr.getFailedScaleIdList());
			// A result already set on the log by the transmitter means the step finished early, so
			// polling is skipped.
			if (log.getResult() != null) {
				ContentInfoDto next = processTransmissionResult(resultProcessParam, 0);
				transResult.setNextContent(next);
				return transResult;
			}
			if (taskExecBean == null) {
				this.jmsSender
						.sendTransmissionUpdated(new TransStatusBean(log, resultProcessParam.getLogDetailMap().values()));
			} else {
				taskExecBean.setProgress(0);
				this.jmsSender.sendTaskExecUpdated(taskExecBean);
			}
			PollerParam pp = new PollerParam();
			pp.setLog(log);
			pp.setLogDetailMap(resultProcessParam.getLogDetailMap());
			// Only retrieval passes content and clear flag to the poller.
			if (TransTypeEnum.RETRIEVE.value().equals(transType)) {
				RetrieveParam retrieveParam = new RetrieveParam();
				retrieveParam.setCurrentContent(currentContent);
				retrieveParam.setIsClear(trans.getIsClear());
				pp.setRetrieveParam(retrieveParam);
			}

			PollerResult pr = null;

			int count = 1;
			// Queries at most 18000 times, 200 ms apart; the poller is expected to set the log
			// result once all scales finish, which stops the loop.
			while (count <= RESULT_POLLING_MAX_COUNT) {
				pr = this.poller.query(pp);
				if (log.getResult() != null) {
					break;
				}
				// Progress is published only when the poller reports a change, which avoids one
				// message every 200 ms.
				if (pp.isProgressChanged()) {
					if (taskExecBean == null) {
						this.jmsSender.sendTransmissionUpdated(
								new TransStatusBean(log, resultProcessParam.getLogDetailMap().values()));
					} else {
						taskExecBean.setProgress(pp.getProgress());
						this.jmsSender.sendTaskExecUpdated(taskExecBean);
					}
				}
				Thread.sleep(RESULT_POLLING_INTERVAL);
				
				count++;
			}

			// pr holds the last poll's outcome; its successful scales are appended to those the
			// transmitter reported.
			transResult.getSuccessfulScaleList().addAll(pr.getSuccessfulScaleList());
			// No result after all rounds means the poll timed out, so the scales the poller lists
			// as failed are marked with POLLING_TIMEOUT_ERROR.
			if (log.getResult() == null) {
				TransResultHandler.fail(log, resultProcessParam.getLogDetailMap(), pr.getFailedScaleIdList(),
						TaskResultDetailEnum.POLLING_TIMEOUT_ERROR.value());
			}
			transParam.getFailedScaleIdList().addAll(pr.getFailedScaleIdList());
			if (transType.equals(TransTypeEnum.SEND.value())) {
				// postSend receives the merged list of successful scales from both transmitter and
				// poller.
				transmitter.postSend(transResult.getSuccessfulScaleList());
			}
			ContentInfoDto next = processTransmissionResult(resultProcessParam, pp.getProgress());
			transResult.setNextContent(next);
		} catch (Exception e) {
			// On any failure the log is marked failed with the accumulated failed ids, and the
			// result is still processed so the content iteration can continue.
			logger.error("Exception while processing one of the transmissions.", e);
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			TransResultHandler.fail(log, resultProcessParam.getLogDetailMap(), transParam.getFailedScaleIdList(),
					TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
			ContentInfoDto next = processTransmissionResult(resultProcessParam, 0);
			transResult.setNextContent(next);
		}
		return transResult;
	}

	/**
	 * Persists the finished log and its details, records per-scale outcomes, publishes status,
	 * merges this step into the sub task result and returns the next content, or null when
	 * iteration is done.
	 */
	private ContentInfoDto processTransmissionResult(TransmissionResultProcessParam param, int progress) {
		ContentInfoDto currentContent = param.getCurrentContent();
		List<ContentInfoDto> retryContentList = param.getRetryContentList();
		SubTaskResultDto result = param.getResult();
		TaskExecBean taskExecBean = param.getTaskExecBean();

		TaskTransLog log = param.getLog();
		// Elapsed is end minus start in milliseconds, so both times must be set by now; a start of
		// 10:00:00.000 and end of 10:00:02.500 gives 2500.
		log.setElapsed((int) (log.geteDatetime().getTime() - log.getbDatetime().getTime()));
		this.taskTransLogService.create(log);
		TransExec transExec = log.getTransExec();

		int successScaleCount = 0;
		List<TransExecScale> transExecScaleList = new ArrayList<TransExecScale>();
		// Builds one execution row per scale from its log detail and counts details whose result
		// is SUCCESSFUL.
		if (!param.getLogDetailMap().isEmpty()) {
			for (TaskTransLogDetail logDetail : param.getLogDetailMap().values()) {
				TransExecScale execScale = new TransExecScale();
				execScale.setScale(logDetail.getScale());
				execScale.setTransExec(transExec);
				execScale.setContentIndex(currentContent.getIndex());
				execScale.setTotalCount(logDetail.getTotalCount());
				execScale.setOkCount(logDetail.getOkCount());
				execScale.setNgCount(logDetail.getNgCount());
				execScale.setbDatetime(logDetail.getbDatetime());
				execScale.seteDatetime(logDetail.geteDatetime());
				execScale.setResult(logDetail.getResult());
				execScale.setResultDetail(logDetail.getResultDetail());
				transExecScaleList.add(execScale);
				if (TaskResultEnum.SUCCESSFUL.value().equals(logDetail.getResult())) {
					successScaleCount++;
				}
			}

			this.taskTransLogDetailService.create(param.getLogDetailMap().values());
		}
		// For scheduled tasks, writes a start entry and an end entry; the details are attached
		// first because the retrieval remark reads them.
		if (OnOffEnum.ON.value().equals(log.getTask().getIsScheduled())) {
			log.setTaskTransLogDetails(new HashSet<>(param.getLogDetailMap().values()));
			this.groupTaskLogDetailService.create(createGroupTaskLogDetail(true, log, 0, 0));
			this.groupTaskLogDetailService.create(
					createGroupTaskLogDetail(false, log, successScaleCount, transExecScaleList.size() - successScaleCount));
		}

		// Only the first attempt's first content creates rows; retries and later contents update
		// existing rows matched by content, scale and execution.
		if (log.getRetryCount() == 0 && currentContent.getIndex() == 0) {
			this.transExecScaleService.create(transExecScaleList);
		} else {
			this.transExecScaleService.updateByContentScaleAndExec(transExecScaleList);
		}

		if (taskExecBean == null) {
			TransStatusBean resultBean = new TransStatusBean(log, param.getLogDetailMap().values());
			// When the key-name retriever is waiting on this log, it takes the status bean instead
			// of it being sent now.
			if (this.pskKeyNameRetriever.isWaitingForPlus(log.getId())) {
				this.pskKeyNameRetriever.setTransStatusBean(resultBean);
			} else {
				this.jmsSender.sendTransmissionUpdated(resultBean);
			}
		} else {
			taskExecBean.setProgress(progress);
			this.jmsSender.sendTaskExecUpdated(taskExecBean);
		}
		// A success never overrides an earlier FAILED. For contents A successful, B failed, C
		// successful, the run ends FAILED with B's detail, and B is queued for retry.
		if (TaskResultEnum.SUCCESSFUL.value().equals(log.getResult())) {
			if (!TaskResultEnum.FAILED.value().equals(result.getResult())) {
				result.setResult(TaskResultEnum.SUCCESSFUL.value());
				result.setResultDetail(log.getResultDetail());
			}
		} else {
			retryContentList.add(currentContent);
			result.setResult(TaskResultEnum.FAILED.value());
			result.setResultDetail(log.getResultDetail());
		}
		// The iterator chooses the next content from this step's result and whether there were no
		// target scales.
		ContentInfoDto nextContent = param.getIterator().next(log.getResult(), param.isEmptyTargetScales());
		// When iteration ends, failed contents are stored as JSON retry info on the execution, or
		// cleared when none failed, and the execution is saved.
		if (nextContent == null) {
			if (!retryContentList.isEmpty()) {
				ObjectMapper jsonMapper = new ObjectMapper();
				try {
					transExec.setRetryContentInfo(jsonMapper.writeValueAsString(retryContentList));
				} catch (Exception e) {
					logger.error("Exception writing json.", e);
				}
			} else {
				transExec.setRetryContentInfo(null);
			}
			this.transExecService.update(transExec);
		}
		return nextContent;
	}

	/**
	 * Builds a group task log entry whose sub task type follows the transmission type and clear
	 * flag; start entries carry the begin time, end entries carry the log, end time, remark,
	 * result and detail.
	 */
	private GroupTaskLogDetail createGroupTaskLogDetail(boolean isStart, TaskTransLog log, int successScaleCount,
			int failScaleCount) {
		GroupTaskLogDetail groupTaskLogDetail = new GroupTaskLogDetail();
		GroupTaskLog groupTaskLog = new GroupTaskLog();
		// The group task log id is taken from the task execution id, linking entries to that run.
		groupTaskLog.setId(log.getTaskExec().getId());
		groupTaskLogDetail.setGroupTaskLog(groupTaskLog);
		groupTaskLogDetail.setIsOpLog(OnOffEnum.OFF.value());
		if (TransTypeEnum.SEND.value().equals(log.getTransType())) {
			if (OnOffEnum.ON.value().equals(log.getIsClear())) {
				groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.CLEAR_SEND_SCALE.value());
			} else {
				groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.SEND_SCALE.value());
			}
		} else if (TransTypeEnum.RETRIEVE.value().equals(log.getTransType())) {
			groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.RETRIEVE_SCALE.value());
		} else {
			groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.DELETE_SCALE.value());
		}

		groupTaskLogDetail.setContentType(log.getContentType());
		if (isStart) {
			groupTaskLogDetail.setLogDatetime(log.getbDatetime());
			groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.ON.value());
		} else {
			groupTaskLogDetail.setTaskTransLog(log);
			groupTaskLogDetail.setLogDatetime(log.geteDatetime());
			groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.OFF.value());
			if (TransTypeEnum.RETRIEVE.value().equals(log.getTransType())) {
				// Uses the progress of whichever detail the set iterates first, so retrieval end
				// entries need at least one detail.
				groupTaskLogDetail.setRemark(new StringBuilder("Retrieve Count:")
						.append(log.getTaskTransLogDetails().iterator().next().getProgress())
						.toString());
			} else {
				groupTaskLogDetail.setRemark(new StringBuilder("Scale(Success:").append(successScaleCount)
						.append(", Failed:").append(failScaleCount).append(")").toString());
			}
			groupTaskLogDetail.setResult(log.getResult());
			groupTaskLogDetail.setResultDetail(log.getResultDetail());
		}
		groupTaskLogDetail.setSyncStatus(SyncStatusEnum.UNSYNCHRONIZED.value().shortValue());
		return groupTaskLogDetail;
	}
}
