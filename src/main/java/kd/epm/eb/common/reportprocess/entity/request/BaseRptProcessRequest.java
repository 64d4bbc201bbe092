/*
 * Immutable holder of the org view, year, data type and version ids, plus the template-entity
 * pairs that a report process run covers. ReportProcessAggService reads these to build its filters
 * and new rows.
 */
package kd.epm.eb.common.reportprocess.entity.request;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;

/**
 * 报表处理请求：一组模板-组织组合及其所在的模型、组织视图、年度、数据类型、版本
 */
public class BaseRptProcessRequest implements Serializable {

	private static final long serialVersionUID = -2395807712093651124L;

	private final Long orgViewId;

	private final Long yearId;

	private final Long dataTypeId;

	private final Long versionId;

	private final List<TemplateEntityDto> templateEntities;

	public BaseRptProcessRequest(Long modelId, Long orgViewId, Long yearId, Long dataTypeId, Long versionId,
			List<TemplateEntityDto> templateEntities) {
		this.orgViewId = orgViewId;
		this.yearId = yearId;
		this.dataTypeId = dataTypeId;
		this.versionId = versionId;
		// The list is kept by reference, not copied, so later changes by the caller show through
		// getTemplateEntities.
		this.templateEntities = templateEntities;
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

	public List<TemplateEntityDto> getTemplateEntities() {
		return templateEntities;
	}
}
