/*
 * Two stateless operations over report-process requests: one looks for existing approve bills, and
 * the other creates missing eb_reportprocess rows. Each request's pairs are narrowed in the query
 * by separate in-conditions on template ids and entity ids. The rows are then matched exactly in
 * memory against a HashSet of TemplateEntityDto, because the query alone admits cross
 * combinations. Requests with a null or empty pair list are skipped.
 */
package kd.epm.eb.common.reportprocess.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 报表处理记录（eb_reportprocess）的汇总服务：按模板-组织组合检查单据、生成报表处理记录
 */
public class ReportProcessAggService {

	public static ReportProcessAggService getInstance() {
		// Returns a new instance on each call. The class keeps no fields, so instances are
		// interchangeable.
		return new ReportProcessAggService();
	}

	/**
	 * 请求中任一模板-组织组合在同一模型、年度、版本、数据类型下已生成报表单据（eb_approvebill）时返回 true
	 *
	 * @param requests 报表处理请求
	 * @param modelId  模型ID
	 * @return 是否存在单据
	 */
	public boolean checkRequestHasApproveBill(List<BaseRptProcessRequest> requests, Long modelId) {
		for (BaseRptProcessRequest request : requests) {
			List<TemplateEntityDto> templateEntities = request.getTemplateEntities();
			if (templateEntities == null || templateEntities.isEmpty()) {
				continue;
			}
			QFilter qFilter = new QFilter("modelid", QCP.equals, modelId);
			qFilter.and("dim_period", QCP.equals, request.getYearId());
			qFilter.and("dim_version", QCP.equals, request.getVersionId());
			qFilter.and("dim_datatype", QCP.equals, request.getDataTypeId());
			andTemplateEntityIn(qFilter, templateEntities, "entryentity.tempid", "eborgid");
			// 模板、组织分别过滤后是交叉组合，这里再按组合精确匹配
			Set<TemplateEntityDto> pairs = new HashSet<>(templateEntities);
			// With pairs (T1,E1) and (T2,E2), the query also returns a bill for (T1,E2). Building
			// a TemplateEntityDto from the row and testing it against the set rejects that bill.
			// The first exact hit returns true without checking later requests.
			for (DynamicObject bill : QueryServiceHelper.query("eb_approvebill", "eborgid,entryentity.tempid", qFilter.toArray())) {
				if (pairs.contains(new TemplateEntityDto(bill.getLong("entryentity.tempid"), bill.getLong("eborgid")))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 为请求中尚无报表处理记录的模板-组织组合生成记录，已存在的组合不重复生成
	 *
	 * @param requests   报表处理请求
	 * @param modelId    模型ID
	 * @param operatorId 创建人，为空取当前用户
	 */
	public void saveReportProcess(List<BaseRptProcessRequest> requests, Long modelId, Long operatorId) {
		// A null operator falls back to the current user. All rows from this call share one
		// creator and one creation time.
		Long creator = operatorId == null ? UserUtils.getUserId() : operatorId;
		Date now = new Date();
		List<DynamicObject> newProcesses = new ArrayList<>(16);
		for (BaseRptProcessRequest request : requests) {
			List<TemplateEntityDto> templateEntities = request.getTemplateEntities();
			if (templateEntities == null || templateEntities.isEmpty()) {
				continue;
			}
			QFilter qFilter = new QFilter("model", QCP.equals, modelId);
			qFilter.and("year", QCP.equals, request.getYearId());
			qFilter.and("version", QCP.equals, request.getVersionId());
			qFilter.and("datatype", QCP.equals, request.getDataTypeId());
			andTemplateEntityIn(qFilter, templateEntities, "template", "entity");
			Set<TemplateEntityDto> exists = new HashSet<>(16);
			// Existing rows are matched as exact pairs, so a row for (T1,E2) does not mark (T1,E1)
			// as present.
			for (DynamicObject process : QueryServiceHelper.query("eb_reportprocess", "template,entity", qFilter.toArray())) {
				exists.add(new TemplateEntityDto(process.getLong("template"), process.getLong("entity")));
			}
			// Wrapping the list in a HashSet drops pairs repeated within one request, so each pair
			// yields at most one new row here.
			for (TemplateEntityDto dto : new HashSet<>(templateEntities)) {
				if (exists.contains(dto)) {
					continue;
				}
				DynamicObject process = BusinessDataServiceHelper.newDynamicObject("eb_reportprocess");
				process.set("model", modelId);
				process.set("orgview", request.getOrgViewId());
				process.set("year", request.getYearId());
				process.set("version", request.getVersionId());
				process.set("datatype", request.getDataTypeId());
				process.set("template", dto.getTemplateId());
				process.set("entity", dto.getEntityId());
				process.set("creater", creator);
				process.set("createdate", now);
				newProcesses.add(process);
			}
		}
		// All new rows are saved in one call at the end, and only when at least one row was built.
		if (!newProcesses.isEmpty()) {
			SaveServiceHelper.save(newProcesses.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * 按模板-组织组合中出现的模板和组织分别加 in 条件
	 */
	private static void andTemplateEntityIn(QFilter qFilter, List<TemplateEntityDto> templateEntities, String templateField,
			String orgField) {
		// For example, pairs (T1,E1) and (T1,E2) give template ids {T1} and entity ids {E1,E2}.
		Set<Long> templateIds = new HashSet<>(16);
		Set<Long> orgIds = new HashSet<>(16);
		for (TemplateEntityDto dto : templateEntities) {
			templateIds.add(dto.getTemplateId());
			orgIds.add(dto.getEntityId());
		}
		qFilter.and(templateField, QCP.in, templateIds);
		qFilter.and(orgField, QCP.in, orgIds);
	}
}
