/*
 * Carries one report process's data between callers: several ids, the process type as a string, a
 * member list, a template, status text and a deprecated map from dimension to member-number sets.
 * It implements Serializable, so Java serialization of an instance succeeds only if the runtime
 * class of each non-null field value is serializable, including the MemberPojo list elements and
 * the TemplatePojo. Every accessor reads or writes one field with no validation or copying.
 */
package kd.epm.eb.common.pojo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportProcessPojo implements Serializable {

	private Long reportProcessIdLong;// 流程ID
	private String reportProcessTypeString;// 流程类型
	/**
	 * One field holds different kinds of id depending on context, so its meaning cannot be read
	 * from the value alone.
	 */
	private Long reportOrTaskIdLong;// 模型ID、填写报表ID、审批报表ID
	private Long taskListIdLong;
	/**
	 * Still stored, serialized and readable through its deprecated accessors, so existing callers
	 * keep working.
	 */
	@Deprecated
	private Map<String, Set<String>> dimensionAndMemberSetNumberMap;// 维度、成员
	private List<MemberPojo> memberPojoList;// 成员封装Pojo
	private TemplatePojo templatePojo;// 模板表封装Pojo
	private String statusString;// 状态数据
	/**
	 * Kept apart from reportOrTaskIdLong, so the two fields can hold different ids at once.
	 */
	private Long taskOrAssignId;// 上报任务id

	public Long getReportProcessIdLong() {
		return reportProcessIdLong;
	}

	public void setReportProcessIdLong(Long reportProcessIdLong) {
		this.reportProcessIdLong = reportProcessIdLong;
	}

	public String getReportProcessTypeString() {
		return reportProcessTypeString;
	}

	public void setReportProcessTypeString(String reportProcessTypeString) {
		this.reportProcessTypeString = reportProcessTypeString;
	}

	public List<MemberPojo> getMemberPojoList() {
		return memberPojoList;
	}

	public void setMemberPojoList(List<MemberPojo> memberPojoList) {
		this.memberPojoList = memberPojoList;
	}

	public Long getReportOrTaskIdLong() {
		return reportOrTaskIdLong;
	}

	public void setReportOrTaskIdLong(Long reportOrTaskIdLong) {
		this.reportOrTaskIdLong = reportOrTaskIdLong;
	}

	public Long getTaskListIdLong() {
		return taskListIdLong;
	}

	public void setTaskListIdLong(Long taskListIdLong) {
		this.taskListIdLong = taskListIdLong;
	}

	/**
	 * Returns the stored map itself, so callers can change its contents through it.
	 */
	@Deprecated
	public Map<String, Set<String>> getDimensionAndMemberSetNumberMap() {
		return dimensionAndMemberSetNumberMap;
	}

	@Deprecated
	public void setDimensionAndMemberSetNumberMap(Map<String, Set<String>> dimensionAndMemberSetNumberMap) {
		this.dimensionAndMemberSetNumberMap = dimensionAndMemberSetNumberMap;
	}

	public TemplatePojo getTemplatePojo() {
		return templatePojo;
	}

	public void setTemplatePojo(TemplatePojo templatePojo) {
		this.templatePojo = templatePojo;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	public Long getTaskOrAssignId() {
		return taskOrAssignId;
	}

	public void setTaskOrAssignId(Long taskOrAssignId) {
		this.taskOrAssignId = taskOrAssignId;
	}
}
