/*
 * Reads, walks and rewrites task decomposition records (eb_taskdecompose_entity) and the
 * task-process rows (eb_taskprocess) built from them, along with template attachments and approve
 * bills tied to those rows. Decomposition records form a tree per task through parentdecompose.
 * Several methods load one task's rows in a single query, build a parent-to-children map and walk
 * it from given ids to collect a whole subtree. getTaskDecomposeRecord and
 * buildTaskDecomposeRecord turn stored rows into TaskDecomposeRecord objects, which the
 * distribution, template-org and user-update methods then use. Task-process rows are matched with
 * string keys made of task, template and org ids joined by "_". The class keeps no mutable state,
 * so each instance behaves the same.
 */
package kd.epm.eb.common.utils.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dispatchtask.context.AbstractDispatchContext;
import kd.epm.eb.common.enums.AttachementTypeEnum;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.task.TaskDecomposeStatus;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessAggService;
import kd.epm.eb.common.task.TaskDecomposeRecord;
import kd.epm.eb.common.utils.ApproveBill.BasicInfoHelper;
import kd.epm.eb.common.utils.DynamicObjectUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 任务拆分逻辑
 */
public class TaskDecomposeService {

	/**
	 * Regular expression for a literal pipe. String.split takes a regex, and a bare "|" would
	 * split between every character.
	 */
	private static final String SIGN = "\\|";

	/**
	 * A new instance on every call; with no instance state there is nothing to share or reset
	 * between callers.
	 */
	public static TaskDecomposeService getInstance() {
		return new TaskDecomposeService();
	}

	/**
	 * 根据过滤条件获取任务拆分记录
	 * 
	 * @param qFilter  过滤条件
	 * @param modelId  模型ID
	 * @return  任务拆分记录列表
	 */
	public List<TaskDecomposeRecord> getTaskDecomposeRecord(QFilter qFilter, Long modelId) {
		List<TaskDecomposeRecord> taskDecomposeRecords = new ArrayList<>(16);
		// Fetched once for the model and passed to each buildTaskDecomposeRecord call, where it
		// resolves the root org member from the record's longnumber.
		IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
		// The list must include longnumber, which buildTaskDecomposeRecord splits, and the
		// multi-valued templates, executors and supervisors that become id sets on the record.
		String selectFields = "id,org,task,status,modifier,modifydate,manager,supervisors,executors,templates,parentdecompose,model,orgview,longnumber";
		// load, unlike query, returns full objects, so reference paths such as "org.id" and the
		// base-data collections can be read in buildTaskDecomposeRecord.
		DynamicObject[] query = BusinessDataServiceHelper.load("eb_taskdecompose_entity", selectFields, qFilter.toArray());
		for (DynamicObject object : query) {
			taskDecomposeRecords.add(buildTaskDecomposeRecord(object, modelCacheHelper));
		}
		return taskDecomposeRecords;
	}

	/**
	 * 删除任务拆分记录
	 * 
	 * @param taskDecomposeIdMap  需要删除的任务拆分ID，key 任务ID，value 任务关联的拆分ID
	 * @param deleteCurDecomposeIds 是否删除任务拆分自身
	 */
	public void deleteToLinkDecomposeRecord(Map<Long, Set<Long>> taskDecomposeIdMap, boolean deleteCurDecomposeIds) {
		// One query fetches every decomposition row of the listed tasks, and the tree is rebuilt
		// in memory instead of being queried level by level.
		DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity", "parentdecompose,id,task",
				new QFilter("task", QCP.in, taskDecomposeIdMap.keySet()).toArray());
		if (CollectionUtils.isNotEmpty(query)) {
			// 按任务分组
			Map<Long, List<DynamicObject>> taskDecomposeRecordMap = query.stream()
					.collect(Collectors.groupingBy(e -> e.getLong("task")));
			Set<Long> needDeleteRecordIds = new HashSet<>(16);
			for (Map.Entry<Long, List<DynamicObject>> entry : taskDecomposeRecordMap.entrySet()) {
				Long taskId = entry.getKey();
				List<DynamicObject> decomposeRecords = entry.getValue();
				// A task whose requested id set is null or empty is skipped entirely, so none of
				// its rows are deleted, even when deleteCurDecomposeIds is true.
				Set<Long> decomposeIds = taskDecomposeIdMap.get(taskId);
				if (CollectionUtils.isEmpty(decomposeIds)) {
					continue;
				}
				// 是否同时删除当前拆分记录，其下级拆分记录均会被删除
				if (deleteCurDecomposeIds) {
					// With the flag false only descendants are collected, and the starting records
					// themselves survive.
					needDeleteRecordIds.addAll(decomposeIds);
				}
				// Parent id to child ids, built from all rows of this task so the walk below can
				// find each level's children.
				Map<Long, Set<Long>> decomposeIdsMap = new HashMap<>(16);
				for (DynamicObject object : decomposeRecords) {
					long id = object.getLong("id");
					long parentDecompose = object.getLong("parentdecompose");
					Set<Long> childIds = decomposeIdsMap.computeIfAbsent(parentDecompose, e -> new HashSet<>(5));
					childIds.add(id);
				}
				// Walks the subtree from the requested ids. Example: start {10}, map 10->{11,12},
				// 11->{13}; popping 10 adds 11 and 12, popping 11 adds 13, and 12 and 13 have no
				// children, so {11,12,13} is collected, plus 10 when the flag is set.
				Deque<Long> deque = new ArrayDeque<>(decomposeIds);
				while (!deque.isEmpty()) {
					Long currentId = deque.pop();
					Set<Long> ids = decomposeIdsMap.get(currentId);
					if (CollectionUtils.isNotEmpty(ids)) {
						needDeleteRecordIds.addAll(ids);
						deque.addAll(ids);
					}
				}
			}
			// A single delete covers all tasks; nothing happens when the flag is false and no
			// descendants were found.
			if (needDeleteRecordIds.size() > 0) {
				DeleteServiceHelper.delete("eb_taskdecompose_entity",
						new QFilter("id", QCP.in, needDeleteRecordIds).toArray());
			}
		}
	}

	/**
	 * 根据任务处理信息来删除任务处理，进行中和已完成的任务处理不删除
	 * 
	 * @param subTaskIds                  下发出去的任务ID
	 * @param taskDecomposedTemplateOrgMap 需要删除的任务处理信息，key下发的任务，value 任务处理信息
	 */
	public void deleteTaskProcess(Set<Long> subTaskIds,
			Map<Long, Set<TemplateEntityDto>> taskDecomposedTemplateOrgMap) {
		// Candidates are rows of the given sub tasks only.
		QFilter qFilter = new QFilter("task", QCP.in, subTaskIds);
		// Rows in UNDERWAY or COMPLETED state are never deleted, even when the map lists their
		// task, template and org.
		qFilter.and("state", QCP.not_in, Sets.newHashSet(BgTaskStateEnum.UNDERWAY.getNumber(),BgTaskStateEnum.COMPLETED.getNumber()));
		DynamicObjectCollection query = QueryServiceHelper.query("unDistOrg","eb_taskprocess", "id,task,org,template",
				qFilter.toArray(), null);
		if (CollectionUtils.isNotEmpty(query)) {
			// Keys take the form taskId_templateId_orgId, for example "5_7_9", and are built the
			// same way from each queried row below.
			Set<String> taskTemplateOrgKeySet = new HashSet<>(16);
			taskDecomposedTemplateOrgMap.forEach((taskId, templateOrgSet) -> {
				templateOrgSet.forEach(templateEntityDto -> {
					taskTemplateOrgKeySet.add(taskId + "_" + templateEntityDto.getTemplateId() + "_"
							+ templateEntityDto.getEntityId());
				});
			});
			List<Long> needDeleteProcessIds = new ArrayList<>(16);
			for (DynamicObject object : query) {
				long taskId = object.getLong("task");
				long templateId = object.getLong("template");
				long orgId = object.getLong("org");
				// A row is deleted only when its task, template and org all match one requested
				// dto. The dto's entity id is compared with the process org.
				if (taskTemplateOrgKeySet.contains(taskId + "_" + templateId + "_" + orgId)) {
					needDeleteProcessIds.add(object.getLong("id"));
				}
			}
			if (needDeleteProcessIds.size() > 0) {
				// Chunks of HugeInConfig.inMaxSize() ids keep each IN filter within the
				// framework's configured limit. Each chunk deletes its processes and their
				// attachments together.
				List<List<Long>> partition = Lists.partition(needDeleteProcessIds, HugeInConfig.inMaxSize());
				for (List<Long> ids : partition) {
					deleteTaskProcess(ids);
				}
			}
		}
	}

	/**
	 * 删除任务处理数据
	 * 
	 * @param needDeleteProcessIdList  需要删除的任务数据ID
	 */
	private void deleteTaskProcess(List<Long> needDeleteProcessIdList) {
		// An empty list would produce an empty IN filter, so it returns before either delete.
		if (CollectionUtils.isEmpty(needDeleteProcessIdList)) {
			return;
		}
		// Process rows go first, then only template-type attachments whose taskproid is one of the
		// same ids; attachments of other types stay.
		DeleteServiceHelper.delete("eb_taskprocess", new QFilter("id", QCP.in, needDeleteProcessIdList).toArray());
		QFilter delAttachmentQFilter = new QFilter("taskproid", QCP.in, needDeleteProcessIdList);
		delAttachmentQFilter.and("type", QCP.equals, AttachementTypeEnum.TEMPLATE.getValue());
		DeleteServiceHelper.delete("eb_reportattachment", delAttachmentQFilter.toArray());
	}

	/**
	 * 创建报表处理请求信息
	 * 
	 * @param context                        下发包
	 * @param taskTemplateEntityDtoMap       任务关联的组织和模板
	 * @param needCheck                      是否需要验证报表处理是否有生成单据
	 * @return                               报表处理记录
	 */
	public List<BaseRptProcessRequest> createReportProcess(AbstractDispatchContext context,
			Map<Long, Set<TemplateEntityDto>> taskTemplateEntityDtoMap, boolean needCheck) {
		// All dtos of all tasks are flattened into one request carrying the context's model, org
		// view, year, data type and version. The task-id keys are dropped, and the list always has
		// exactly one element.
		List<BaseRptProcessRequest> rptProcessRequests = Collections.singletonList(
				new BaseRptProcessRequest(
						context.getModelId(),
						context.getOrgViewId(),
						context.getYearId(),
						context.getDataTypeId(),
						context.getVersionId(),
						taskTemplateEntityDtoMap.values().stream().flatMap(Collection::stream)
								.collect(Collectors.toList())
				));
		// When needCheck is set and the aggregate service reports an existing approve bill for the
		// request, a KDBizException aborts the call before anything is returned.
		if (needCheck && ReportProcessAggService.getInstance().checkRequestHasApproveBill(rptProcessRequests, context.getModelId())) {
			throw new KDBizException(
					ResManager.loadKDString(
							"选中的任务含有已生成报表记录任务。",
							"BgTaskDispatchPlugin_63",
							"epm-eb-formplugin",
							new Object[0]));
		}
		return rptProcessRequests;
	}

	/**
	 * 任务和模板映射
	 * 
	 * @param taskIds                下发任务ID
	 * @return                        任务关联模板映射 key 任务ID， value 任务关联的报表模板ID
	 */
	public Map<Long, Set<Long>> getTaskTemplateMap(Set<Long> taskIds) {
		// Querying an entry field gives one row per task entry; grouping by task id collects each
		// entry's template id into that task's set. Tasks that are not found are absent from the
		// map.
		return QueryServiceHelper.query("eb_task", "id,entryentity.templateid", new QFilter("id", QCP.in, taskIds)
				.toArray()).stream().collect(
				Collectors.groupingBy(object -> object.getLong("id"),
						Collectors.mapping(object -> object.getLong("entryentity.templateid"), Collectors.toSet())));
	}

	/**
	 * 任务处理分配
	 * 
	 * @param modelId              模型ID
	 * @param taskIds              任务ID
	 * @param selOrgs              组织ID
	 * @param taskOrgDecomposeMap 任务组织拆分记录，需要提前查询再返回
	 */
	public void distributionTaskProcess(Long modelId, Collection<Long> taskIds, Collection<Long> selOrgs,
			Map<String, TaskDecomposeRecord> taskOrgDecomposeMap) {
		// Returns silently when IDUtils.isNull rejects modelId or when there are no tasks or no
		// decomposition records, because every process below needs a record.
		if (IDUtils.isNull(modelId) || CollectionUtils.isEmpty(taskIds) || taskOrgDecomposeMap == null||taskOrgDecomposeMap.size() == 0) {
			return;
		}
		// 任务处理集合
		DynamicObjectCollection taskProcesses = new DynamicObjectCollection();
		// 任务处理对象
		DynamicObject taskProcess = null;
		String key = null;
		// 任务列表
		DynamicObjectCollection tasks = null;
		// 任务处理map
		Map<String, DynamicObject> processMap = new HashMap<>();
		// The builder is reused for the process query. The clear call further down is needed so
		// the task-id filter does not carry over.
		QFBuilder builder = new QFBuilder();

		// The entry fields flatten the result to one row per task entry, so each row carries a
		// single template id, type and seq, and the loops below run over entry × org.
		tasks = QueryServiceHelper.query("eb_task",
				"id, tasklist, number, name, description, begintime, time, deadline, "
						+ "entryentity.templateid, entryentity.templatetype, entryentity.seq",
						builder.add(new QFilter("id", "in", taskIds)).toArrays());
		if (CollectionUtils.isEmpty(tasks)) {
			return;
		}
		// Without clear the "id in" filter on tasks would be ANDed with the "task in" filter
		// below.
		builder.clear();
		builder.add(new QFilter("task", "in", taskIds));
		// Loads every existing process of these tasks once, so new and existing combinations can
		// be told apart by key.
		DynamicObject[] exists = BusinessDataServiceHelper.load("eb_taskprocess", "id, task, org,templatetype, "
				+ "template, executor, assigner, state, creater, createdate, modifier, modifydate", builder.toArrays());
		// 如果任务处理已经存在了,则更新
		if (exists != null && exists.length > 0) {
			for (DynamicObject exist : exists) {
				taskProcess = exist;
				// A row missing its task, org or template cannot form a key and is left out of
				// processMap.
				if (taskProcess.get("task") == null || taskProcess.get("org") == null || taskProcess.get("template") == null) {
					continue;
				}
				// The key format is taskId_orgId_templateId, for example "5_9_7". Callers must
				// build taskOrgDecomposeMap keys in the same order, or no combination will match.
				key = taskProcess.getLong("task.id") + "_" + taskProcess.getLong("org.id") + "_"
						+ taskProcess.getLong("template.id");
				processMap.put(key, taskProcess);
			}
		}
		// One timestamp and one user are used for the whole batch, so all created and updated rows
		// carry the same audit values.
		Date date = new Date();
		Long userId = UserUtils.getUserId();
		for (DynamicObject task : tasks) {
			for (Long orgId : selOrgs) {
				// Each entry row is paired with each selected org. Only pairs that have a
				// decomposition record in the map are handled, since that record supplies
				// executors, supervisors and org view.
				key = task.getLong("id") + "_" + orgId + "_" + task.getLong("entryentity.templateid");
				// 拆分记录
				TaskDecomposeRecord taskDecomposeRecord = taskOrgDecomposeMap.get(key);
				if (taskDecomposeRecord == null) {
					continue;
				}
				// 不存在就新增
				if (!processMap.containsKey(key)) {
					// A new process for this task, org and template.
					taskProcess = new DynamicObject(MetadataServiceHelper.getDataEntityType("eb_taskprocess"));
					// 所属任务
					taskProcess.set("task", task.getLong("id"));
					// 所属组织
					taskProcess.set("org", orgId);
					// 模板类型
					String templateTypeName = (task.getString("entryentity.templatetype").equals("1")
							|| task.getString("entryentity.templatetype").equals("4"))
							? "eb_templateentity"
									: "bcm_templateentity"; 
					taskProcess.set("templatetype", templateTypeName);
					// 所属模板
					taskProcess.set("template", task.getLong("entryentity.templateid"));
					// 顺序
					taskProcess.set("tempseq", task.getInt("entryentity.seq"));
					// 执行人
					DynamicObjectCollection executors = taskProcess.getDynamicObjectCollection("executors");
					// Executors are copied from the decomposition record into the multi-valued
					// base-data collection, one row per user id.
					for (Long executor : taskDecomposeRecord.getExecutors()) {
						DynamicObject _row = new DynamicObject(executors.getDynamicObjectType());
						_row.set("fbasedataid_id", executor);
						executors.add(_row);
					}
					// orgview
					taskProcess.set("orgview", taskDecomposeRecord.getOrgViewId());
					// 监管人
					DynamicObjectCollection dynamicObjects = taskProcess.getDynamicObjectCollection("entryentity");
					Set<Long> supervisors = taskDecomposeRecord.getSupervisors();
					for (Long supervisor : supervisors) {
						DynamicObject _row = new DynamicObject(dynamicObjects.getDynamicObjectType());
						_row.set("supervisor", supervisor);
						dynamicObjects.add(_row);
					}

					// 状态
					taskProcess.set("state", BgTaskStateEnum.UNSTARTED.getNumber());
					// 创建人
					taskProcess.set("creater", userId);
					// 创建时间
					taskProcess.set("createdate", date);
					// 修改人
					taskProcess.set("modifier", userId);
					// 修改时间
					taskProcess.set("modifydate", date);
					taskProcesses.add(taskProcess);
					// Skips the update branch, which is only for keys already in processMap.
					continue;
				}
				// 存在的话,修改其中的执行人、监管人
				QFBuilder qfBuilder = new QFBuilder();
				qfBuilder.add(new QFilter("task", "=", task.getLong("id")));
				qfBuilder.add(new QFilter("org", "=", orgId));
				qfBuilder.add(new QFilter("template", "=", task.getLong("entryentity.templateid")));
				DynamicObjectCollection ds = QueryServiceHelper.query("eb_taskprocess", "id", qfBuilder.toArrays());
				if (ds == null) {
					continue;
				}
				// Ids are copied into an array because the bulk load below takes an id array.
				Long[] idsArr = new Long[ds.size()];
				for (int i = 0; i < ds.size(); i++) {
					idsArr[i] = ds.get(i).getLong("id");
				}

				DynamicObject[] processArr = BusinessDataServiceHelper.load(idsArr,
						MetadataServiceHelper.getDataEntityType("eb_taskprocess"));
				if (processArr == null || processArr.length == 0) {
					continue;
				}
				for (DynamicObject process : processArr) {
					process.set("modifier", userId);
					process.set("modifydate", date);

					DynamicObjectCollection executors = process.getDynamicObjectCollection("executors");
					// Executors and supervisors are filled only when currently empty, so existing
					// assignments are kept; modifier and modifydate are always refreshed.
					if (CollectionUtils.isEmpty(executors)) {
						for (Long executor : taskDecomposeRecord.getExecutors()) {
							DynamicObject _row = new DynamicObject(executors.getDynamicObjectType());
							_row.set("fbasedataid_id", executor);
							executors.add(_row);
						}
					}

					DynamicObjectCollection dynamicObjects = process.getDynamicObjectCollection("entryentity");
					if (CollectionUtils.isEmpty(dynamicObjects)) {
						Set<Long> supervisors = taskDecomposeRecord.getSupervisors();
						for (Long supervisor : supervisors) {
							DynamicObject _row = new DynamicObject(dynamicObjects.getDynamicObjectType());
							_row.set("supervisor", supervisor);
							dynamicObjects.add(_row);
						}
					}

					// Updated rows join the new ones, and everything is saved together in one call
					// at the end.
					taskProcesses.add(process);
				}
			}
		}
		// Nothing is saved when no combination matched a decomposition record.
		if (!taskProcesses.isEmpty()) {
			SaveServiceHelper.save(taskProcesses.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * 从任务拆分里查询信息并构建对象
	 * 
	 * @param object               任务拆分对象
	 * @param modelCacheHelper    元数据加载帮助类
	 * @return                     任务拆分记录
	 */
	public TaskDecomposeRecord buildTaskDecomposeRecord(DynamicObject object, IModelCacheHelper modelCacheHelper) {
		TaskDecomposeRecord taskDecomposeRecord = new TaskDecomposeRecord();
		// Reference fields are read through their ".id" paths, so the loaded object must contain
		// model, task, org, orgview, parentdecompose, manager and modifier.
		taskDecomposeRecord.setId(object.getLong("id"));
		taskDecomposeRecord.setModelId(object.getLong("model.id"));
		taskDecomposeRecord.setSubTaskId(object.getLong("task.id"));
		taskDecomposeRecord.setOrgId(object.getLong("org.id"));
		taskDecomposeRecord.setOrgViewId(object.getLong("orgview.id"));
		taskDecomposeRecord.setParentDecomposeId(object.getLong("parentdecompose.id"));
		// The stored status string is mapped back to its TaskDecomposeStatus constant.
		taskDecomposeRecord.setStatus(TaskDecomposeStatus.getEnumByValue(object.getString("status")));
		taskDecomposeRecord.setManagerId(object.getLong("manager.id"));
		//模板
		DynamicObjectCollection templates = object.getDynamicObjectCollection("templates");
		// fbasedataid_id holds the referenced id in a multi-valued base-data row; an empty
		// collection leaves the record's template ids unset.
		if (CollectionUtils.isNotEmpty(templates)) {
			taskDecomposeRecord.setTemplateIds(templates.stream()
					.map(e -> e.getLong("fbasedataid_id")).collect(Collectors.toSet()));
		}
		//执行人
		DynamicObjectCollection executors = object.getDynamicObjectCollection("executors");
		if (CollectionUtils.isNotEmpty(executors)) {
			taskDecomposeRecord.setExecutors(executors.stream()
					.map(e -> e.getLong("fbasedataid_id")).collect(Collectors.toSet()));
		}
		//监督人
		DynamicObjectCollection supervisors = object.getDynamicObjectCollection("supervisors");
		if (CollectionUtils.isNotEmpty(supervisors)) {
			taskDecomposeRecord.setSupervisors(supervisors.stream()
					.map(e -> e.getLong("fbasedataid_id")).collect(Collectors.toSet()));
		}
		//当前拆分记录的层级
		String decomposeOrgLongNumber = object.getString("longnumber");
		// The raw path is kept so getUserManageTaskOrg-style prefix checks can work on records as
		// well as rows.
		taskDecomposeRecord.setDecomposeOrgLongNumber(decomposeOrgLongNumber);
		// Example: "A|B|C" splits into ["A","B","C"], and split[1], "B", is looked up as a member
		// number of the Entity dimension in the record's org view.
		String[] split = decomposeOrgLongNumber.split(SIGN);
		if (split.length >= 2) {
			String rootEntityNumber = split[1];
			Member member = modelCacheHelper.getMember("Entity",
					object.getLong("orgview.id"), rootEntityNumber);
			// With fewer than two segments, or no member found, the root org id and number stay
			// unset.
			if (member != null) {
				taskDecomposeRecord.setDecomposeRootOrgId(member.getId());
				taskDecomposeRecord.setDecomposeRootOrgNumber(member.getNumber());
			}
		}
		taskDecomposeRecord.setModifier(object.getLong("modifier.id"));
		taskDecomposeRecord.setModifyDate(object.getDate("modifydate"));
		return taskDecomposeRecord;
	}


	/**
	 * 更新拆分记录的执行人及其下级拆分记录的管理人
	 *
	 * @param oldExecutors        原先的执行人
	 * @param receiverId          共享的用户
	 * @param decomposeIds          可以更新的拆分记录
	 * @return                      查询到需要更新的拆分记录的id
	 */
	public List<Long> updateDecompose(Set<Long> oldExecutors, Long receiverId, List<Long> decomposeIds) {
		// Loads full objects so the executor collection can be rewritten and saved.
		DynamicObject[] taskDecomposes = BusinessDataServiceHelper.load(decomposeIds.toArray(),
				EntityMetadataCache.getDataEntityType("eb_taskdecompose_entity"));
		List<DynamicObject> needUpdates = new ArrayList<>(10);
		//已更新执行人的拆分记录，其下级拆分记录的管理人需要更新
		List<Long> needUpdateManagerIds = new ArrayList<>(10);
		for (DynamicObject taskDecompose : taskDecomposes) {
			DynamicObjectCollection executors = taskDecompose.getDynamicObjectCollection("executors");
			// Executors are copied to a set so old users can be removed and the receiver added
			// without duplicates.
			Set<Long> executorIds = executors.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toSet());
			// removeAll is true when at least one old executor was present; only those records
			// change. Example: {1,2,3} with old {2} and receiver 9 becomes {1,3,9}.
			boolean remove = executorIds.removeAll(oldExecutors);
			if (remove) {
				//更新执行人
				executorIds.add(receiverId);
				// The collection is cleared and rebuilt from the set, so the stored rows match it
				// exactly.
				executors.clear();
				for (Long userId : executorIds) {
					DynamicObject dynamicObject = executors.addNew();
					dynamicObject.set("fbasedataid_id", userId);
				}
				taskDecompose.set("modifier", UserUtils.getUserId());
				taskDecompose.set("modifydate", new Date());
				needUpdates.add(taskDecompose);
				// Records whose executors changed are collected so their direct children can take
				// the receiver as manager.
				needUpdateManagerIds.add(taskDecompose.getLong("id"));
			}
		}
		//更新管理人
		DynamicObject[] load = BusinessDataServiceHelper.load("eb_taskdecompose_entity", "id,manager", new QFilter("parentdecompose", QCP.in, needUpdateManagerIds).toArray());
		for (DynamicObject dynamicObject : load) {
			dynamicObject.set("manager", receiverId);
		}
		// Children are saved before the updated records themselves.
		SaveServiceHelper.save(load);
		SaveServiceHelper.save(needUpdates.toArray(new DynamicObject[0]));
		// The returned ids are what updateApproveBill expects as updateDecomposeIds.
		return needUpdateManagerIds;
	}

	/**
	 * 获取任务组织，以前的拆分记录ID
	 *
	 * @param taskOrgSet 主任务和下发组织,格式:taskId_orgId
	 * @return 拆分记录ID
	 */
	public List<Long> queryDecomposeByTaskAndOrg(Set<String> taskOrgSet) {
		Set<Long> taskIds = new HashSet<>(taskOrgSet.size());
		Set<Long> orgIds = new HashSet<>(taskOrgSet.size());
		for (String string : taskOrgSet) {
			if (StringUtils.isEmpty(string)) {
				continue;
			}
			// Entries that do not split into exactly two parts are ignored; for example "5_9" is
			// used and "5_9_7" is skipped.
			String[] split = string.split("_");
			if (split.length != 2) {
				continue;
			}
			taskIds.add(IDUtils.toLong(split[0]));
			orgIds.add(IDUtils.toLong(split[1]));
		}
		// Separate IN filters on task and org can return cross pairs, for example task 5 with org
		// 10 when the input holds "5_9" and "6_10". The loop below keeps only exact pairs.
		QFilter qFilter = new QFilter("task", QCP.in, taskIds);
		qFilter.and("org", QCP.in, orgIds);
		// Only records in DECOMPOSED status count.
		qFilter.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue());
		DynamicObjectCollection taskDecomposes = QueryServiceHelper.query("eb_taskdecompose_entity", "id,task,org",
				qFilter.toArray());
		List<Long> decomposeIds = new ArrayList<>(taskDecomposes.size());
		for (DynamicObject dynamicObject : taskDecomposes) {
			// The key is rebuilt in the input's taskId_orgId form, so only pairs that were
			// requested add their record id.
			String taskOrg = dynamicObject.getString("task") + "_" + dynamicObject.getString("org");
			if (taskOrgSet.contains(taskOrg)) {
				decomposeIds.add(dynamicObject.getLong("id"));
			}
		}
		return decomposeIds;
	}

	/**
	 * 更新任务处理监管人，不向上级递归
	 *
	 * @param subTaskIds               下发任务ID
	 * @param orgTemplateSupervisorMap 组织-模板关联的监管人
	 */
	public void updateTaskProcessSupervisors(Set<Long> subTaskIds, Map<Long, Map<Long, Set<Long>>> orgTemplateSupervisorMap) {
		// Loads the processes of the given tasks whose org is a key of the map.
		QFilter qFilter = new QFilter("task", QCP.in, subTaskIds).and("org", QCP.in, orgTemplateSupervisorMap.keySet());
		DynamicObject[] objects = BusinessDataServiceHelper.load("eb_taskprocess", "entryentity.supervisor,org,template",
				qFilter.toArray());
		if (objects == null || objects.length == 0) {
			return;
		}
		for (DynamicObject object : objects) {
			Long orgId = object.getLong("org.id");
			Long templateId = object.getLong("template.id");
			DynamicObjectCollection supervisors = object.getDynamicObjectCollection("entryentity");
			// Every loaded row is cleared first, so a row whose org or template has no entry in
			// the map ends up with no supervisors.
			supervisors.clear();
			Map<Long, Set<Long>> templateSupervisorIds = orgTemplateSupervisorMap.get(orgId);
			if (templateSupervisorIds != null) {
				Set<Long> supervisorIds = templateSupervisorIds.get(templateId);
				if (CollectionUtils.isNotEmpty(supervisorIds)) {
					for (Long supervisorId : supervisorIds) {
						DynamicObject _row = supervisors.addNew();
						_row.set("supervisor", supervisorId);
					}
				}
			}
		}
		// All loaded rows are saved, including those left empty.
		SaveServiceHelper.save(objects);
	}

	/**
	 * 获取用户管理的任务组织
	 *
	 * @param modelId 模型ID
	 * @param userId  用户ID
	 */
	public Map<Long, Set<String>> getUserManageTaskOrg(Long modelId, Long userId) {
		// Finds the user's own DECOMPOSED records as manager within the model.
		QFilter qFilter = new QFilter("model", QCP.equals, modelId).and("manager", QCP.equals, userId);
		qFilter.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue());
		DynamicObjectCollection taskDecomposes = QueryServiceHelper.query("eb_taskdecompose_entity", "task,longnumber",
				qFilter.toArray());
		if (CollectionUtils.isEmpty(taskDecomposes)) {
			// Returns null rather than an empty map when the user manages nothing, so callers must
			// check for null.
			return null;
		}

		Set<Long> taskIds = new HashSet<>(16);
		// Sub task id to the set of the user's longnumber paths in that task.
		Map<Long, Set<String>> taskOrgDecomposePathMap = new HashMap<>(16);
		for (DynamicObject taskDecompose : taskDecomposes) {
			Long task = taskDecompose.getLong("task");
			taskIds.add(task);
			taskOrgDecomposePathMap.computeIfAbsent(task, e -> new HashSet<>())
					.add(taskDecompose.getString("longnumber"));
		}
		Map<Long, Set<String>> manageTaskOrg = new HashMap<>(16);
		// The second query loads every DECOMPOSED record of those tasks, so descendants of the
		// user's records can be found by path.
		QFilter qFilter1 = new QFilter("model", QCP.equals, modelId).and("task", QCP.in, taskIds);
		qFilter1.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue());
		DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity",
				"task.tasklist,task,org,longnumber", qFilter1.toArray());
		if (CollectionUtils.isNotEmpty(query)) {
			for (DynamicObject taskDecompose : query) {
				//按拆分路径前缀匹配，而不是包含匹配
				Long subTaskId = taskDecompose.getLong("task");
				String orgDecomposePath = taskDecompose.getString("longnumber");
				Set<String> taskOrgDecomposePaths = taskOrgDecomposePathMap.get(subTaskId);
				// A record matches when its path equals one of the user's own paths or starts with it
				// followed by "|". That covers the user's records and everything decomposed beneath
				// them. Example: "A|B" matches "A|B|C" but not "X|A|B" or "A|BC".
				if (taskOrgDecomposePaths != null && taskOrgDecomposePaths.stream()
						.anyMatch(path -> orgDecomposePath.equals(path) || orgDecomposePath.startsWith(path + "|"))) {
					// Results are grouped by the task's tasklist id, and each entry has the form
					// subTaskId_orgId, the same form queryDecomposeByTaskAndOrg reads.
					Set<String> taskOrgSet = manageTaskOrg.computeIfAbsent(taskDecompose.getLong("task.tasklist"), e -> new HashSet<>());
					taskOrgSet.add(subTaskId + "_" + taskDecompose.getString("org"));
				}
			}
		}
		return manageTaskOrg;
	}

	/**
	 * 获取任务拆分的下发组织
	 *
	 * @param taskIds 主任务ID
	 * @return 包含子节点的所有拆分组织
	 */
	public Set<String> getTaskDecomposeDispatchOrgNumbers(Set<Long> taskIds) {
		// Passes true, which excludes records whose parentdecompose is 0.
		return getTaskDecomposeDispatchOrgNumbers(taskIds, true);
	}

	/**
	 * 获取该任务自身拆的组织
	 *
	 * @param taskId 任务ID
	 * @return 不包含子节点的拆分组织
	 */
	public Set<String> getCurTaskDecomposeOrgNumber(Long taskId) {
		// Passes false, so records with any parentdecompose, including 0, are counted for this
		// single task.
		return getTaskDecomposeDispatchOrgNumbers(Collections.singleton(taskId), false);
	}

	/**
	 * 获取主任务的拆分组织
	 *
	 * @param taskIds         任务ID集合
	 * @param onlyDecompose  是否只查询存在上级拆分记录的拆分组织
	 * @return 组织编码集合
	 */
	public Set<String> getTaskDecomposeDispatchOrgNumbers(Set<Long> taskIds, boolean onlyDecompose) {
		QFilter qFilter = new QFilter("task", QCP.in, taskIds);
		qFilter.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue());
		if (onlyDecompose) {
			// Added only when onlyDecompose is set; it drops records whose parentdecompose equals
			// 0.
			qFilter.and("parentdecompose", QCP.not_equals, 0L);
		}
		// Org numbers from several records collapse into one set entry.
		return QueryServiceHelper.query("eb_taskdecompose_entity", "org.number", qFilter.toArray())
				.stream().map(e -> e.getString("org.number")).collect(Collectors.toSet());
	}

	/**
	 * 获取某条拆分记录关联的拆分组织，而不是任务的拆分组织
	 *
	 * @param taskId      任务ID
	 * @param decomposeId 拆分记录ID
	 * @return 组织编码集合
	 */
	public Set<String> getTaskDecomposedOrgNumbers(Long taskId, Long decomposeId) {
		// Only direct children of decomposeId, and in any status, since there is no status filter
		// here.
		QFilter qFilter = new QFilter("task", QCP.equals, taskId);
		qFilter.and("parentdecompose", QCP.equals, decomposeId);
		return QueryServiceHelper.query("eb_taskdecompose_entity", "org.number", qFilter.toArray())
				.stream().map(e -> e.getString("org.number")).collect(Collectors.toSet());
	}

	/**
	 * 更新单据上的用户信息
	 *
	 * @param updateDecomposeIds  已经更新完成的拆分记录ID
	 * @param receiverId          转移的用户id
	 * @param oldExecutors        旧的执行人
	 */
	public void updateApproveBill(List<Long> updateDecomposeIds, Long receiverId, Set<Long> oldExecutors) {
		//同步单据上面的执行人
		DynamicObject[] decomposes = BusinessDataServiceHelper.load(updateDecomposeIds.toArray(), EntityMetadataCache.getDataEntityType("eb_taskdecompose_entity"));
		// Each decomposition record yields at most one bill id, and duplicates across records
		// merge in the set.
		Set<Long> approveIds = new HashSet<>(decomposes.length);
		for (DynamicObject decompose : decomposes) {
			Long approveBill = queryApproveBill(decompose, oldExecutors);
			if (IDUtils.isNotNull(approveBill)) {
				approveIds.add(approveBill);
			}
		}
		if (CollectionUtils.isNotEmpty(approveIds)) {
			// The receiver is loaded once; BasicInfoHelper.getUserInfoData supplies the company,
			// department and position values written onto every bill.
			DynamicObject user = BusinessDataServiceHelper.loadSingle(receiverId, "bos_user");
			Map<String, Object> userInfoData = BasicInfoHelper.getUserInfoData(user, true);
			DynamicObject[] approvebills = BusinessDataServiceHelper.load(approveIds.toArray(), EntityMetadataCache.getDataEntityType("eb_approvebill"));
			for (DynamicObject approvebill : approvebills) {
				// Bills are reassigned to the receiver as creator, along with the receiver's org
				// details.
				approvebill.set("createrid", receiverId);
				approvebill.set("createorgid", userInfoData.get("company"));
				approvebill.set("department", userInfoData.get("department"));
				approvebill.set("position", userInfoData.get("position"));
			}
			SaveServiceHelper.save(approvebills);
		}
	}

	/**
	 * 查询单据信息
	 *
	 * @param decompose      拆分记录
	 * @param oldExecutors  旧的执行人
	 * @return 报表流程记录ID
	 */
	private Long queryApproveBill(DynamicObject decompose, Set<Long> oldExecutors) {
		// The task is loaded in full to reach its template entries and the year, version and data
		// type of its tasklist.
		DynamicObject task = BusinessDataServiceHelper.loadSingle(decompose.getLong("task.id"), "eb_task");
		DynamicObjectCollection entryentity = task.getDynamicObjectCollection("entryentity");
		Set<Long> templateid = entryentity.stream().map(dyObj -> dyObj.getLong("templateid")).collect(Collectors.toSet());
		long orgId = decompose.getLong("org.id");
		// A bill matches on model, tasklist year, version and data type, any template of the task,
		// the record's org, rptprocesstype "1", the tasklist as source, and an old executor as
		// creator.
		QFilter qFilter = new QFilter("modelid", QCP.equals, decompose.getLong("model.id"));
		qFilter.and("dim_period", QCP.equals, task.getLong("tasklist.year.id"));
		qFilter.and("dim_version", QCP.equals, task.getLong("tasklist.version.id"));
		qFilter.and("dim_datatype", QCP.equals, task.getLong("tasklist.datatype.id"));
		qFilter.and("entryentity.tempid", QCP.in, templateid);
		qFilter.and("eborgid", QCP.equals, orgId);
		qFilter.and("rptprocesstype", QCP.equals, "1");
		qFilter.and("source", QCP.equals, task.getLong("tasklist.id"));
		qFilter.and("createrid", QCP.in, oldExecutors);
		// queryOne yields a single row even when several bills match the filter.
		DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_approvebill", "id", qFilter.toArray());
		if (dynamicObject != null) {
			return dynamicObject.getLong("id");
		}
		// Returns null when no bill matches, which updateApproveBill skips through
		// IDUtils.isNotNull.
		return null;
	}

	/**
	 * 根据父拆分,主任务,组织查询,判断是否存在拆分记录
	 *
	 * @param parentDecomposeId 拆分父记录
	 * @param taskId            主任务
	 * @param orgId             组织
	 * @return true 存在, 否则不存在
	 */
	public boolean existDecomposeRecord(Long parentDecomposeId, Long taskId, Long orgId) {
		// Null arguments add no condition; with all three null the check covers the whole entity.
		List<QFilter> qFilters = new ArrayList<>(3);
		if (parentDecomposeId != null) {
			qFilters.add(new QFilter("parentdecompose", QCP.equals, parentDecomposeId));
		}
		if (taskId != null) {
			qFilters.add(new QFilter("task", QCP.equals, taskId));
		}
		if (orgId != null) {
			qFilters.add(new QFilter("org", QCP.equals, orgId));
		}
		return QueryServiceHelper.exists("eb_taskdecompose_entity", qFilters.toArray(new QFilter[0]));
	}

	/**
	 * 当前分发的组织分配给自己时,直接更新任务处理的人员
	 *
	 * @param modelId       模型ID
	 * @param taskId        主任务
	 * @param orgId         组织
	 * @param updateExecutor 是否更新执行人
	 * @param updateSuperVisor 是否更新督查人
	 */
	public void updateProcessRelUserOfLeafDeSelf(Long modelId, Long taskId, Long orgId, boolean updateExecutor, boolean updateSuperVisor) {
		Set<Long> supervisorIds = new HashSet<>(5);
		Set<Long> executorIds = new HashSet<>(5);
		Map<Long, Set<Long>> supervisorIdsMap = new HashMap<>(16);
		Map<Long, Set<Long>> executorIdsMap = new HashMap<>(16);
		QFilter qFilter = new QFilter("task", QCP.equals, taskId);
		qFilter.and("org", QCP.equals, orgId);
		qFilter.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue());
		// Reads the DECOMPOSED records of this task and org through getTaskDecomposeRecord, so
		// their id sets are already built.
		List<TaskDecomposeRecord> taskDecomposeRecords = getTaskDecomposeRecord(qFilter, modelId);
		if (CollectionUtils.isNotEmpty(taskDecomposeRecords)) {
			for (TaskDecomposeRecord decomposeRecord : taskDecomposeRecords) {
				Set<Long> templateIds = decomposeRecord.getTemplateIds();
				if (updateExecutor) {
					Set<Long> executors = decomposeRecord.getExecutors();
					if (CollectionUtils.isNotEmpty(executors)) {
						// Records without templates add their users to every template of the org;
						// records with templates add them only to those templates.
						if (CollectionUtils.isEmpty(templateIds)) {
							executorIds.addAll(executors);
						} else {
							templateIds.forEach(templateId ->
									executorIdsMap.computeIfAbsent(templateId, k -> new HashSet<>(16)).addAll(executors)
							);
						}
					}
				}
				if (updateSuperVisor) {
					Set<Long> supervisors = decomposeRecord.getSupervisors();
					if (CollectionUtils.isNotEmpty(supervisors)) {
						if (CollectionUtils.isEmpty(templateIds)) {
							supervisorIds.addAll(supervisors);
						} else {
							templateIds.forEach(templateId ->
									supervisorIdsMap.computeIfAbsent(templateId, k -> new HashSet<>(16)).addAll(supervisors)
							);
						}
					}
				}
			}
		}
		// Loads every process of the task and org, whatever its template.
		DynamicObject[] objects = BusinessDataServiceHelper.load("eb_taskprocess", "executors,entryentity.supervisor,template"
				, new QFilter("task", QCP.equals, taskId).and("org", QCP.equals, orgId).toArray());
		if (objects != null && objects.length > 0) {
			for (DynamicObject object : objects) {
				long templateId = object.getLong("template.id");
				if (updateExecutor) {
					DynamicObjectCollection proExecutors = object.getDynamicObjectCollection("executors");
					// Existing executors are cleared only when updateExecutor is set, then
					// refilled.
					proExecutors.clear();
					// Each process gets its template's users plus the general ones. Example:
					// executorIdsMap {7:{1}} and executorIds {2} give template 7 {1,2} and
					// template 8 {2}.
					Set<Long> ids = executorIdsMap.getOrDefault(templateId, new HashSet<>(16));
					ids.addAll(executorIds);
					ids.forEach(e -> proExecutors.addNew().set("fbasedataid_id", e));
				}
				if (updateSuperVisor) {
					DynamicObjectCollection proSupervisors = object.getDynamicObjectCollection("entryentity");
					// Supervisors follow the same rule as executors, under updateSuperVisor.
					proSupervisors.clear();
					Set<Long> ids = supervisorIdsMap.getOrDefault(templateId, new HashSet<>(16));
					ids.addAll(supervisorIds);
					ids.forEach(e -> proSupervisors.addNew().set("supervisor", e));
				}
			}
			// Saved only when at least one process exists for the task and org.
			SaveServiceHelper.save(objects);
		}
	}

	/**
	 * 根据拆分记录查询生成报表处理请求信息
	 *
	 * @param context            下发上下文
	 * @param taskDecomposeIdsMap 拆分记录集合,key任务, value任务拆分记录
	 * @param toOrgId             组织不包括该组织id下的拆分记录
	 * @param needCheck          是否需要检查承接组织是否生成单据
	 * @return 报表处理日志列表
	 */
	public List<BaseRptProcessRequest> getBaseRptProcessRequest(
			AbstractDispatchContext context, Map<Long, Set<Long>> taskDecomposeIdsMap, Long toOrgId, boolean needCheck) {
		// A collecting set is passed so that the records on toOrgId are left out.
		Map<Long, Set<TemplateEntityDto>> templateEntityDtoMap = getTaskDecomposedTemplateOrgDtoMap(context.getModelId(),
				taskDecomposeIdsMap, toOrgId, new HashSet<>(16));
		// Passes needCheck on, so the approve-bill check can abort with an exception.
		return createReportProcess(context, templateEntityDtoMap, needCheck);
	}

	/**
	 * 根据拆分记录获取其拆分组织
	 * @param taskDecomposeIdsMap 任务拆分记录
	 * @param toOrgId             承接组织
	 * @param toOrgEqualsOrgDecomposeIds 承接组织拆分记录集合
	 * @return 任务组织关联任务拆分记录
	 */
	public Map<Long, Set<Long>> getTaskDecomposedOrgIds(Map<Long, Set<Long>> taskDecomposeIdsMap, Long toOrgId,
														Set<Long> toOrgEqualsOrgDecomposeIds) {
		// An empty map returns an empty result without querying.
		if (taskDecomposeIdsMap.isEmpty()) {
			return new HashMap<>(0);
		}
		// Only DECOMPOSED records of the listed tasks are loaded, one query for all of them.
		DynamicObjectCollection decomposeRecords = QueryServiceHelper.query("eb_taskdecompose_entity",
				"id,task,org,parentdecompose", new QFilter("task", QCP.in, taskDecomposeIdsMap.keySet())
						.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue()).toArray());
		Map<Long, List<DynamicObject>> taskDecomposeRecordGroup = decomposeRecords.stream()
				.collect(Collectors.groupingBy(e -> e.getLong("task")));
		Map<Long, Set<Long>> taskDispatchOrgIds = new HashMap<>(16);
		for (Map.Entry<Long, List<DynamicObject>> entry : taskDecomposeRecordGroup.entrySet()) {
			Long taskId = entry.getKey();
			List<DynamicObject> taskDecomposeRecords = entry.getValue();
			Set<Long> decomposeIds = taskDecomposeIdsMap.get(taskId);
			// Tasks with an empty requested set are left out of the result.
			if (decomposeIds.isEmpty()) {
				continue;
			}
			Map<Long, DynamicObject> decomposeRecordMap = taskDecomposeRecords.stream()
					.collect(Collectors.toMap(e -> e.getLong("id"), e -> e));
			Map<Long, Set<Long>> decomposeIdMap = new HashMap<>(16);
			for (DynamicObject object : taskDecomposeRecords) {
				// parent decompose id -> child decompose ids
				decomposeIdMap.computeIfAbsent(object.getLong("parentdecompose"), e -> new HashSet<>(16))
						.add(object.getLong("id"));
			}
			// all decompose ids
			Set<Long> relAllDecomposeIds = new HashSet<>(decomposeIds);
			// Collects the requested records and all their descendants, as in
			// getRelAllDecomposeIds.
			Deque<Long> deque = new ArrayDeque<>(decomposeIds);
			while (!deque.isEmpty()) {
				Long pollId = deque.poll();
				Set<Long> childDecomposeIds = decomposeIdMap.get(pollId);
				if (childDecomposeIds != null) {
					relAllDecomposeIds.addAll(childDecomposeIds);
					deque.addAll(childDecomposeIds);
				}
			}
			Set<Long> decomposeOrgIds = new HashSet<>(relAllDecomposeIds.size());
			for (Long decomposeId : relAllDecomposeIds) {
				DynamicObject decomposeRecord = decomposeRecordMap.get(decomposeId);
				// Ids that are not among this task's DECOMPOSED rows are skipped.
				if (decomposeRecord == null) {
					continue;
				}
				long orgId = decomposeRecord.getLong("org");
				// Records on toOrgId go into the caller's set instead of the result; this happens
				// only when both toOrgId and the set are non-null.
				if (toOrgId != null && toOrgEqualsOrgDecomposeIds != null && IDUtils.equals(toOrgId, orgId)) {
					toOrgEqualsOrgDecomposeIds.add(decomposeId);
					continue;
				}
				decomposeOrgIds.add(orgId);
			}
			// Each task maps to the org ids of its subtree, so orgs shared by several records
			// appear once.
			taskDispatchOrgIds.put(taskId, decomposeOrgIds);
		}
		return taskDispatchOrgIds;
	}

	/**
	 * 根据拆分记录获取其拆分模板及组织
	 * @param modelId                 模型ID
	 * @param taskDecomposeIdsMap 任务拆分记录
	 * @param toOrgId       承接组织
	 * @param toOrgEqualsOrgDecomposeIds 承接组织拆分记录集合
	 * @return 任务关联拆分模板和组织
	 */
	public Map<Long, Set<TemplateEntityDto>> getTaskDecomposedTemplateOrgDtoMap(Long modelId,
			Map<Long, Set<Long>> taskDecomposeIdsMap, Long toOrgId, Set<Long> toOrgEqualsOrgDecomposeIds) {
		// An empty map returns an empty result without querying.
		if (taskDecomposeIdsMap.isEmpty()) {
			return new HashMap<>(0);
		}
		QFilter filter = new QFilter("task", QCP.in, taskDecomposeIdsMap.keySet());
		filter.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue());
		// Records are built through getTaskDecomposeRecord so their template sets are ready, then
		// grouped by sub task id.
		Map<Long, List<TaskDecomposeRecord>> taskDecomposeRecordGroup = getTaskDecomposeRecord(filter, modelId).stream()
				.collect(Collectors.groupingBy(TaskDecomposeRecord::getSubTaskId));
		// Task templates serve as the fallback for records that have no templates of their own.
		Map<Long, Set<Long>> taskRelTemplateIdsMap = getTaskTemplateMap(taskDecomposeIdsMap.keySet());
		Map<Long, Set<TemplateEntityDto>> decomposeTemplateOrgDtoMap = new HashMap<>(16);
		for (Map.Entry<Long, List<TaskDecomposeRecord>> entry : taskDecomposeRecordGroup.entrySet()) {
			Long taskId = entry.getKey();
			Set<Long> decomposeIds = taskDecomposeIdsMap.get(taskId);
			if (decomposeIds.isEmpty()) {
				continue;
			}
			List<TaskDecomposeRecord> taskDecomposeRecords = entry.getValue();
			Map<Long, TaskDecomposeRecord> decomposeRecordMap = taskDecomposeRecords.stream()
					.collect(Collectors.toMap(TaskDecomposeRecord::getId, e -> e));
			// all decompose ids
			Set<Long> relAllDecomposeIds = getRelAllDecomposeIds(decomposeIds, taskDecomposeRecords);
			Set<Long> subTaskRelTemplateIds = taskRelTemplateIdsMap.get(taskId);
			Set<TemplateEntityDto> decomposeTemplateOrgDtoSet = new HashSet<>(16);
			for (Long decomposeId : relAllDecomposeIds) {
				TaskDecomposeRecord decomposeRecord = decomposeRecordMap.get(decomposeId);
				if (decomposeRecord == null) {
					continue;
				}
				long orgId = decomposeRecord.getOrgId();
				// The same toOrgId exclusion as in getTaskDecomposedOrgIds.
				if (toOrgId != null && toOrgEqualsOrgDecomposeIds != null && IDUtils.equals(toOrgId, orgId)) {
					toOrgEqualsOrgDecomposeIds.add(decomposeId);
					continue;
				}
				// 以拆分记录的模板优先，不存在就取任务关联的所有模板
				Set<Long> templateIds = CollectionUtils.isNotEmpty(decomposeRecord.getTemplateIds())
						? decomposeRecord.getTemplateIds()
						: subTaskRelTemplateIds;
				// The set is null when the task has no templates in taskRelTemplateIdsMap; such a
				// record adds nothing.
				if (templateIds != null) {
					templateIds.forEach(templateId ->
							decomposeTemplateOrgDtoSet.add(new TemplateEntityDto(templateId, orgId))
					);
				}
			}
			// A task whose records all fall on toOrgId still gets an entry, with an empty set.
			decomposeTemplateOrgDtoMap.put(taskId, decomposeTemplateOrgDtoSet);
		}
		return decomposeTemplateOrgDtoMap;
	}

	/**
	 * 获取所有的拆分记录
	 * @param decomposeIds  拆分记录ids
	 * @param taskDecomposeRecords 拆分记录
	 * @return 所有拆分记录ID
	 */
	private static Set<Long> getRelAllDecomposeIds(Set<Long> decomposeIds, List<TaskDecomposeRecord> taskDecomposeRecords) {
		// Parent id to child ids. Example: records 11 and 12 under 10 and 13 under 11 give
		// 10->{11,12}, 11->{13}.
		Map<Long, Set<Long>> decomposeIdMap = new HashMap<>(16);
		for (TaskDecomposeRecord record : taskDecomposeRecords) {
			decomposeIdMap.computeIfAbsent(record.getParentDecomposeId(), e -> new HashSet<>(16)).add(record.getId());
		}
		Set<Long> relAllDecomposeIds = new HashSet<>(decomposeIds);
		Deque<Long> deque = new ArrayDeque<>(decomposeIds);
		// Breadth-first walk: from {10} it collects {10,11,12,13}. The starting ids are always
		// kept in the result, even when they have no rows.
		while (!deque.isEmpty()) {
			Long pollId = deque.poll();
			Set<Long> childDecomposeIds = decomposeIdMap.get(pollId);
			if (childDecomposeIds != null) {
				relAllDecomposeIds.addAll(childDecomposeIds);
				deque.addAll(childDecomposeIds);
			}
		}
		return relAllDecomposeIds;
	}

	/**
	 * 根据主任务集合和拆分组织集合，查询其关联的拆分记录
	 *
	 * @param subTaskIds 下发子任务
	 * @param orgIds     要验证的下发组织集合
	 * @return 下发子任务关联的拆分记录
	 */
	public Map<Long, Set<Long>> getDispatchRelDecomposeIds(Set<Long> subTaskIds, Set<Long> orgIds) {
		// No status filter here, so records in every status are counted.
		DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity", "id,task",
				new QFilter("task", QCP.in, subTaskIds).and("org", QCP.in, orgIds).toArray());
		if (CollectionUtils.isNotEmpty(query)) {
			Map<Long, Set<Long>> dispatchRelDecomposeIdMap = new HashMap<>(16);
			for (DynamicObject object : query) {
				dispatchRelDecomposeIdMap.computeIfAbsent(object.getLong("task"), e -> new HashSet<>(16))
						.add(object.getLong("id"));
			}
			return dispatchRelDecomposeIdMap;
		}
		// An empty map rather than null when nothing matches.
		return new HashMap<>(0);
	}

	/**
	 * 下发分包给新增的模板
	 * 使用原先的参数,只下发新增的模板
	 * @param context        下发上下文
	 * @param subTaskIds  子任务ID
	 */
	public void dispatchTaskAddTemplate(AbstractDispatchContext context, Set<Long> subTaskIds) {
		Date date = new Date();
		Long userId = UserUtils.getUserId();
		// Each sub task is handled independently with its current template set.
		Map<Long, Set<Long>> subTaskTemplateMap = getTaskTemplateMap(subTaskIds);
		for (Map.Entry<Long, Set<Long>> entry : subTaskTemplateMap.entrySet()) {
			Long subTaskId = entry.getKey();
			Set<Long> taskTemplateIds = entry.getValue();
			// 只要查询下发的任务处理
			Map<Long, Set<Long>> orgExecutorIds = new HashMap<>(16);
			Map<Long, Set<Long>> orgSupervisorIds = new HashMap<>(16);
			Map<Long, Long> orgViewMap = new HashMap<>(16);
			// Fills the three maps from records without their own templates. An empty org-view map
			// means there is no org to dispatch to, so the task is skipped.
			queryDecomposeRecordInfo(subTaskId, orgExecutorIds, orgSupervisorIds, orgViewMap);
			if (orgViewMap.isEmpty()) {
				continue;
			}
			// Template id to entry seq, used as each new process's order.
			Map<Long, Integer> templateSeqMap = getTaskTemplateSeq(subTaskId);
			// Orgs are handled in batches of 500; each batch runs its own existence query, save
			// and report-process update.
			List<Long>[] splitOrgList = DynamicObjectUtils.getBatchObjects(new ArrayList<>(orgViewMap.keySet()), 500);
			for (List<Long> splitOrgIds : splitOrgList) {
				List<DynamicObject> taskProcessDyObject = new ArrayList<>(10);
				Set<TemplateEntityDto> taskTemplateEntityDtoSet = new HashSet<>(16);
				// Only templates that an org has no process for yet are created, so repeated calls
				// do not duplicate processes.
				Map<Long, Collection<Long>> orgUnDispatchTemplateMap = getTaskOrgUnDispatchTemplateMap(subTaskId,
						splitOrgIds, taskTemplateIds);
				for (Map.Entry<Long, Collection<Long>> orgUnDispatchTemplate : orgUnDispatchTemplateMap.entrySet()) {
					Long orgId = orgUnDispatchTemplate.getKey();
					Collection<Long> unDispatchTemplate = orgUnDispatchTemplate.getValue();
					for (Long templateId : unDispatchTemplate) {
						// Each new process takes the org's merged executors and supervisors, the
						// template's seq and the org's view.
						DynamicObject process = BgTaskPackServiceHelper.createTaskProcessDyObject(
								orgExecutorIds.get(orgId),
								orgSupervisorIds.get(orgId),
								date, userId, subTaskId, templateId,
								templateSeqMap.get(templateId),
								orgId, orgViewMap.get(orgId));
						taskProcessDyObject.add(process);
						taskTemplateEntityDtoSet.add(new TemplateEntityDto(templateId, orgId));
					}
				}
				if (!taskProcessDyObject.isEmpty()) {
					// Saved per batch, before that batch's report processes are written.
					DynamicObjectUtils.save(taskProcessDyObject);
				}
				// 更新报表处理
				if (!taskTemplateEntityDtoSet.isEmpty()) {
					// createReportProcess is called with needCheck false, so no approve-bill check
					// runs before saving the report processes.
					List<BaseRptProcessRequest> saveRptProcessRequests = createReportProcess(context,
							Collections.singletonMap(subTaskId, taskTemplateEntityDtoSet), false);
					ReportProcessAggService.getInstance().saveReportProcess(saveRptProcessRequests,
							context.getModelId(), null);
				}
			}
		}
	}

	/**
	 * 查询任务拆分上的信息
	 *
	 * @param subTaskId         任务id
	 * @param orgExecutorIds 组织执行人
	 * @param orgSupervisorIds 组织监管人
	 * @param orgViewMap 组织视图
	 */
	public static void queryDecomposeRecordInfo(Long subTaskId,
												Map<Long, Set<Long>> orgExecutorIds,
												Map<Long, Set<Long>> orgSupervisorIds,
												Map<Long, Long> orgViewMap) {
		// Loads only DECOMPOSED records of the sub task with the fields the loop reads.
		DynamicObject[] query = BusinessDataServiceHelper.load("eb_taskdecompose_entity",
				"org.id,orgview.id,executors,supervisors,templates",
				new QFilter("task", QCP.equals, subTaskId)
						.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue())
						.toArray());
		for (DynamicObject object : query) {
			// 只处理未指定拆分模板的记录
			if (!CollectionUtils.isNotEmpty(object.getDynamicObjectCollection("templates"))) {
				long orgId = object.getLong("org.id");
				long orgViewId = object.getLong("orgview.id");
				Set<Long> executorIds = object.getDynamicObjectCollection("executors").stream()
						.map(e -> e.getLong("fbasedataid.id")).collect(Collectors.toSet());
				Set<Long> supervisorIds = object.getDynamicObjectCollection("supervisors").stream()
						.map(e -> e.getLong("fbasedataid.id")).collect(Collectors.toSet());
				// When several records share an org, executors and supervisors merge and the last
				// record's org view is kept.
				orgViewMap.put(orgId, orgViewId);
				orgExecutorIds.computeIfAbsent(orgId, k -> new HashSet<>()).addAll(executorIds);
				orgSupervisorIds.computeIfAbsent(orgId, k -> new HashSet<>()).addAll(supervisorIds);
			}
		}
	}

	/**
	 * 获取下发的组织下任务处理没有的模板
	 *
	 * @param subTaskId       子任务ID
	 * @param checkOrgIds     下发组织
	 * @param checkTemplateIds 检测的模板ID
	 * @return 组织下待下发的模板
	 */
	public Map<Long, Collection<Long>> getTaskOrgUnDispatchTemplateMap(Long subTaskId,
			 Collection<Long> checkOrgIds, Collection<Long> checkTemplateIds) {
		// Existing processes of the sub task for the checked orgs, grouped as org to dispatched
		// template ids.
		Map<Long, Set<Long>> orgDispatchedTemplateMap = QueryServiceHelper
				.query("eb_taskprocess", "org,template",
						new QFilter("task", QCP.equals, subTaskId).and("org", QCP.in, checkOrgIds)
								.toArray())
				.stream().collect(Collectors.groupingBy(object -> object.getLong("org"),
						Collectors.mapping(object -> object.getLong("template"),
								Collectors.toSet())));
		Map<Long, Collection<Long>> orgUnDispatchTemplateMap = new HashMap<>(16);
		for (Long checkOrgId : checkOrgIds) {
			Set<Long> dispatchedTemplateIds = orgDispatchedTemplateMap.get(checkOrgId);
			// An org with no process gets checkTemplateIds itself; otherwise the difference.
			// Example: check {1,2,3} with dispatched {2} gives {1,3}.
			Collection<Long> unDispatchTemplateIds = dispatchedTemplateIds == null
					? checkTemplateIds
					: checkTemplateIds.stream()
					.filter(t -> !dispatchedTemplateIds.contains(t))
					.collect(Collectors.toSet());
			// Orgs with nothing missing are omitted from the map.
			if (!unDispatchTemplateIds.isEmpty()) {
				orgUnDispatchTemplateMap.put(checkOrgId, unDispatchTemplateIds);
			}
		}
		return orgUnDispatchTemplateMap;
	}

	/**
	 * 获取任务关联的所有模板顺序
	 *
	 * @param subTaskId 子任务id
	 * @return key 模板, value 顺序
	 */
	public Map<Long, Integer> getTaskTemplateSeq(Long subTaskId) {
		// One row per entry; for a repeated template id the merge function keeps the later seq.
		return QueryServiceHelper
				.query("eb_task", "id,entryentity.templateid,entryentity.seq",
						new QFilter("id", QCP.equals, subTaskId).toArray())
				.stream().collect(Collectors.toMap(d -> d.getLong("entryentity.templateid"),
						d -> d.getInt("entryentity.seq"), (o1, o2) -> o2));
	}

	/**
	 * 获取当前拆分记录关联的所有模板
	 *
	 * @param taskId 子任务ID
	 * @param decomposeRecordId 拆分记录ID
	 * @return 拆分记录关联的所有模板ID,若是拆分记录上没拆分模板，那取任务上的模板
	 */
	public Set<Long> getCurDecomposeRecordRelTemplateIds(Long taskId, Long decomposeRecordId) {
		// The record's own template ids, with values that IDUtils.isNotNull rejects filtered out.
		Set<Long> templateIds = QueryServiceHelper
				.query("eb_taskdecompose_entity", "templates.fbasedataid",
						new QFilter("id", QCP.equals, decomposeRecordId).toArray())
				.stream().filter(e -> IDUtils.isNotNull(e.getLong("templates.fbasedataid")))
				.map(e -> e.getLong("templates.fbasedataid")).collect(Collectors.toSet());
		// When the record names no templates, the task's entry templates are returned instead.
		if (kd.epm.eb.common.utils.CollectionUtils.isNotEmpty(templateIds)) {
			return templateIds;
		}
		// 以任务上的模板为准
		return QueryServiceHelper
				.query("eb_task", "entryentity.templateid",
						new QFilter("id", QCP.equals, taskId).toArray())
				.stream().map(e -> e.getLong("entryentity.templateid"))
				.collect(Collectors.toSet());
	}

	/**
	 * 获取拆分组织-拆分模板，key模板, value 拆分组织
	 *
	 * @param taskId           任务ID
	 * @param decomposeRecordId 拆分记录ID
	 * @return 模板组织映射
	 */
	public Map<Long, Set<Long>> getDecomposeTemplateOrgIds(Long taskId, Long decomposeRecordId) {
		// Orgs of the DECOMPOSED direct children of the given record.
		Set<Long> orgIds = QueryServiceHelper
				.query("eb_taskdecompose_entity", "org",
						new QFilter("task", QCP.equals, taskId)
								.and("parentdecompose", QCP.equals, decomposeRecordId)
								.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue())
								.toArray())
				.stream().map(e -> e.getLong("org")).collect(Collectors.toSet());
		// Groups existing processes of those orgs as template to org set, so only templates that
		// already have processes appear.
		return QueryServiceHelper
				.query("eb_taskprocess", "org,template",
						new QFilter("task", QCP.equals, taskId).and("org", QCP.in, orgIds)
								.toArray())
				.stream()
				.collect(Collectors.groupingBy(e -> e.getLong("template"),
						Collectors.mapping(e -> e.getLong("org"), Collectors.toSet())));
	}

	/**
	 * 获取下发被引用的模板
	 *
	 * @param templateIds 待删除的模板
	 * @return 被拆分记录引用的模板
	 */
	public Set<Long> getDecomposeQuoteTemplateIds(Set<Long> templateIds) {
		// The filter matches records referencing any of the given templates; ids collect into a
		// set, so duplicates merge.
		DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity",
				"templates.fbasedataid.id",
				new QFilter("templates.fbasedataid.id", QCP.in, templateIds).toArray());
		return query.stream().map(e -> e.getLong("templates.fbasedataid.id"))
				.collect(Collectors.toSet());
	}

	/**
	 * 通过任务ID和拆分记录ID，查询除当前拆分记录外其他拆分记录拆分的组织，
	 * 排除拆分组织与上级拆分记录组织相同的记录
	 *
	 * @param taskId            主任务ID
	 * @param decomposeRecordId 当前拆分记录ID
	 * @return 拆分组织集合
	 */
	public Set<Long> getOtherRecordDecomposeOrgIds(Long taskId, Long decomposeRecordId) {
		// Records of the task that are not direct children of the given record, DECOMPOSED only.
		DynamicObjectCollection query = QueryServiceHelper.query("eb_taskdecompose_entity",
				"org,parentdecompose.org",
				new QFilter("task", QCP.equals, taskId)
						.and("parentdecompose", QCP.not_equals, decomposeRecordId)
						.and("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue())
						.toArray());
		// Drops records whose org equals their parent record's org, then returns the remaining org
		// ids as a set.
		return query.stream()
				.filter(e -> !IDUtils.equals(e.getLong("parentdecompose.org"), e.getLong("org")))
				.map(e -> e.getLong("org")).collect(Collectors.toSet());
	}

}
