/*
 * Splits a list into fixed-size batches, and saves a list of data objects in one call.
 */
package kd.epm.eb.common.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 数据对象工具
 */
public class DynamicObjectUtils {

	/**
	 * 按批次大小切分列表，例如 1200 个元素按 500 切分为 500、500、200 三批；空列表返回空数组
	 *
	 * @param list      待切分的列表
	 * @param batchSize 每批大小
	 * @return 各批次（原列表的视图）
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T>[] getBatchObjects(List<T> list, int batchSize) {
		int size = list.size();
		// This is ceiling division: 1200 items with batchSize 500 give (1200+499)/500 = 3 batches,
		// the last running from 1000 to 1200. batchSize must be positive, since 0 divides by zero.
		int batchCount = (size + batchSize - 1) / batchSize;
		List<T>[] batches = new List[batchCount];
		for (int i = 0; i < batchCount; i++) {
			batches[i] = list.subList(i * batchSize, Math.min(size, (i + 1) * batchSize));
		}
		return batches;
	}

	/**
	 * 保存数据对象
	 */
	public static void save(List<DynamicObject> objects) {
		if (objects == null || objects.isEmpty()) {
			return;
		}
		SaveServiceHelper.save(objects.toArray(new DynamicObject[0]));
	}
}
