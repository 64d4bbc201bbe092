/*
 * Singleton that queries dimension views. It returns either a map of id-and-name rows keyed by
 * view id, or the id of a view found by model, dimension and number.
 */
package kd.epm.eb.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 维度视图服务（eb_dimensionview）
 */
public class DimensionViewServiceHelper {

	private static final DimensionViewServiceHelper INSTANCE = new DimensionViewServiceHelper();

	private DimensionViewServiceHelper() {
	}

	public static DimensionViewServiceHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * 按视图标识取视图信息（id、name）；空标识忽略，找不到的不在结果中
	 */
	public Map<Long, DynamicObject> getViewInfoById(List<Long> viewIds) {
		// Ids that IDUtils.isNotNull rejects are dropped and duplicates merged before the IN
		// query; a null list gives an empty map.
		List<Long> ids = viewIds == null ? null : viewIds.stream().filter(IDUtils::isNotNull).distinct().collect(Collectors.toList());
		Map<Long, DynamicObject> viewInfo = new HashMap<>(16);
		if (ids == null || ids.isEmpty()) {
			return viewInfo;
		}
		DynamicObjectCollection views = QueryServiceHelper.query("eb_dimensionview", "id,name",
				new QFilter("id", "in", ids).toArray());
		for (DynamicObject view : views) {
			viewInfo.put(view.getLong("id"), view);
		}
		return viewInfo;
	}

	/**
	 * 按视图编码取维度视图id；找不到时为0
	 */
	public Long queryViewIdByViewNumber(Long modelId, Long dimensionId, String viewNumber) {
		// All three conditions must match, and no match gives 0 rather than null.
		DynamicObject view = QueryServiceHelper.queryOne("eb_dimensionview", "id",
				new QFilter("model", "=", modelId).and("dimension", "=", dimensionId).and("number", "=", viewNumber).toArray());
		return view == null ? 0L : view.getLong("id");
	}
}
