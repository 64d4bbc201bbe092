/*
 * Serializable record of one task decompose entry: the model, sub task, organization and view it
 * belongs to, its status and manager, the sets of template, executor and supervisor ids, and the
 * decompose path with its root organization. It only holds state, and every method is a plain
 * getter or setter. Getters return the live fields, so a caller that adds to a returned set
 * changes the record itself.
 */
package kd.epm.eb.common.task;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.epm.eb.common.enums.task.TaskDecomposeStatus;

/**
 * 任务拆分记录（eb_taskdecompose_entity）
 * 模板、执行人、监督人默认为空集合，调用方直接遍历
 */
public class TaskDecomposeRecord implements Serializable {

	private static final long serialVersionUID = 7208312654490185133L;

	private Long id;

	private Long modelId;

	/**
	 * 下发的任务ID
	 */
	private Long subTaskId;

	private Long orgId;

	private Long orgViewId;

	/**
	 * 上级拆分记录ID，根记录为 0
	 */
	private Long parentDecomposeId;

	private TaskDecomposeStatus status;

	private Long managerId;

	/**
	 * Starts as an empty set with initial capacity 8. setTemplateIds stores the passed set itself,
	 * so passing null replaces this default, and callers that iterate without a check would then
	 * fail.
	 */
	private Set<Long> templateIds = new HashSet<>(8);

	/**
	 * Same default and replacement rule as templateIds. Being a HashSet, an executor id added
	 * twice is kept once.
	 */
	private Set<Long> executors = new HashSet<>(8);

	/**
	 * Supervisor ids, with the same empty default that setSupervisors can replace, null included.
	 */
	private Set<Long> supervisors = new HashSet<>(8);

	/**
	 * 拆分路径，组织编码以 | 连接
	 */
	private String decomposeOrgLongNumber;

	/**
	 * The decompose root is stored both as an id and, in the next field, as a number. The two are
	 * set separately, and nothing here keeps them in step.
	 */
	private Long decomposeRootOrgId;

	private String decomposeRootOrgNumber;

	private Long modifier;

	private Date modifyDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public Long getSubTaskId() {
		return subTaskId;
	}

	public void setSubTaskId(Long subTaskId) {
		this.subTaskId = subTaskId;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Long getOrgViewId() {
		return orgViewId;
	}

	public void setOrgViewId(Long orgViewId) {
		this.orgViewId = orgViewId;
	}

	public Long getParentDecomposeId() {
		return parentDecomposeId;
	}

	public void setParentDecomposeId(Long parentDecomposeId) {
		this.parentDecomposeId = parentDecomposeId;
	}

	public TaskDecomposeStatus getStatus() {
		return status;
	}

	public void setStatus(TaskDecomposeStatus status) {
		this.status = status;
	}

	public Long getManagerId() {
		return managerId;
	}

	public void setManagerId(Long managerId) {
		this.managerId = managerId;
	}

	public Set<Long> getTemplateIds() {
		return templateIds;
	}

	public void setTemplateIds(Set<Long> templateIds) {
		this.templateIds = templateIds;
	}

	public Set<Long> getExecutors() {
		return executors;
	}

	public void setExecutors(Set<Long> executors) {
		this.executors = executors;
	}

	public Set<Long> getSupervisors() {
		return supervisors;
	}

	public void setSupervisors(Set<Long> supervisors) {
		this.supervisors = supervisors;
	}

	public String getDecomposeOrgLongNumber() {
		return decomposeOrgLongNumber;
	}

	public void setDecomposeOrgLongNumber(String decomposeOrgLongNumber) {
		this.decomposeOrgLongNumber = decomposeOrgLongNumber;
	}

	public Long getDecomposeRootOrgId() {
		return decomposeRootOrgId;
	}

	public void setDecomposeRootOrgId(Long decomposeRootOrgId) {
		this.decomposeRootOrgId = decomposeRootOrgId;
	}

	public String getDecomposeRootOrgNumber() {
		return decomposeRootOrgNumber;
	}

	public void setDecomposeRootOrgNumber(String decomposeRootOrgNumber) {
		this.decomposeRootOrgNumber = decomposeRootOrgNumber;
	}

	public Long getModifier() {
		return modifier;
	}

	public void setModifier(Long modifier) {
		this.modifier = modifier;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
