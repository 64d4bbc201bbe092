/*
 * Builds, without saving, a task-process record for one organisation and template of a task. It
 * looks up the template's type on the task, fills executor and supervisor rows, and stamps state
 * and audit fields. The caller must save the returned object.
 */
package kd.epm.eb.common.utils.task;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.BgTaskStateEnum;

/**
 * 任务下发包的任务处理构建
 */
public class BgTaskPackServiceHelper {

	/**
	 * 构建一条未保存的任务处理（eb_taskprocess），状态为未开始
	 *
	 * @param executorIds   执行人
	 * @param supervisorIds 监管人
	 * @param now           创建/修改时间
	 * @param userId        创建/修改人
	 * @param taskId        所属任务
	 * @param templateId    所属模板
	 * @param tempSeq       模板顺序
	 * @param orgId         所属组织
	 * @param orgViewId     组织视图
	 * @return 任务处理对象
	 */
	public static DynamicObject createTaskProcessDyObject(Set<Long> executorIds, Set<Long> supervisorIds, Date now,
			Long userId, Long taskId, Long templateId, Integer tempSeq, Long orgId, Long orgViewId) {
		DynamicObject taskProcess = BusinessDataServiceHelper.newDynamicObject("eb_taskprocess");
		taskProcess.set("task", taskId);
		taskProcess.set("org", orgId);
		// 模板类型取任务分录上该模板的类型：1、4 为预算模板，其余为合并模板
		DynamicObject taskEntry = QueryServiceHelper.queryOne("eb_task", "entryentity.templatetype",
				new QFilter("id", QCP.equals, taskId).and("entryentity.templateid", QCP.equals, templateId).toArray());
		// When the task has no entry for this template, templateType is null and the record falls
		// to bcm_templateentity.
		String templateType = taskEntry == null ? null : taskEntry.getString("entryentity.templatetype");
		taskProcess.set("templatetype", "1".equals(templateType) || "4".equals(templateType)
				? "eb_templateentity" : "bcm_templateentity");
		taskProcess.set("template", templateId);
		// A null sequence leaves tempseq at its default instead of setting null.
		if (tempSeq != null) {
			taskProcess.set("tempseq", tempSeq);
		}
		DynamicObjectCollection executors = taskProcess.getDynamicObjectCollection("executors");
		if (executorIds != null) {
			for (Long executorId : executorIds) {
				// Each executor becomes a new row in the multi-select collection, keyed by
				// fbasedataid_id; a null set leaves the collection empty.
				executors.addNew().set("fbasedataid_id", executorId);
			}
		}
		taskProcess.set("orgview", orgViewId);
		DynamicObjectCollection supervisors = taskProcess.getDynamicObjectCollection("entryentity");
		if (supervisorIds != null) {
			for (Long supervisorId : supervisorIds) {
				// Supervisors go into the entryentity rows; a null set likewise leaves no rows.
				supervisors.addNew().set("supervisor", supervisorId);
			}
		}
		taskProcess.set("state", BgTaskStateEnum.UNSTARTED.getNumber());
		// Creation and modification use the same user and time, since the record is new.
		taskProcess.set("creater", userId);
		taskProcess.set("createdate", now);
		taskProcess.set("modifier", userId);
		taskProcess.set("modifydate", now);
		return taskProcess;
	}
}
