/*
 * Holds the five ids that scope one dispatch: model, org view, year, data type and version. A
 * subclass sets them once through the protected constructor, and after that they are only read.
 */
package kd.epm.eb.common.dispatchtask.context;

/**
 * 任务下发上下文：一次下发所在的模型、组织视图、年度、数据类型和版本，由具体的下发场景继承
 */
public abstract class AbstractDispatchContext {

	private final Long modelId;

	private final Long orgViewId;

	private final Long yearId;

	private final Long dataTypeId;

	private final Long versionId;

	/**
	 * No argument is checked, so any id may be null, and its getter then returns null.
	 */
	protected AbstractDispatchContext(Long modelId, Long orgViewId, Long yearId, Long dataTypeId, Long versionId) {
		this.modelId = modelId;
		this.orgViewId = orgViewId;
		this.yearId = yearId;
		this.dataTypeId = dataTypeId;
		this.versionId = versionId;
	}

	public Long getModelId() {
		return modelId;
	}

	public Long getOrgViewId() {
		return orgViewId;
	}

	public Long getYearId() {
		return yearId;
	}

	public Long getDataTypeId() {
		return dataTypeId;
	}

	public Long getVersionId() {
		return versionId;
	}
}
