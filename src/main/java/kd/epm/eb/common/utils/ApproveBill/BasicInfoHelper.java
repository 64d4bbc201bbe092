/*
 * Reads the job entries of a user object and returns the company, department and position ids of
 * one chosen entry.
 */
package kd.epm.eb.common.utils.ApproveBill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 单据上的人员基础信息
 */
public class BasicInfoHelper {

	/**
	 * 取用户任职信息（bos_user 的任职分录）：公司 company、部门 department、岗位 position 的ID
	 *
	 * @param user        用户
	 * @param onlyMainJob 是否优先取主职（非兼职）分录，否则取第一条分录
	 * @return 任职信息，用户无任职时为空 map
	 */
	public static Map<String, Object> getUserInfoData(DynamicObject user, boolean onlyMainJob) {
		Map<String, Object> userInfo = new HashMap<>(4);
		if (user == null) {
			return userInfo;
		}
		DynamicObjectCollection jobs = user.getDynamicObjectCollection("entryentity");
		if (jobs == null || jobs.isEmpty()) {
			return userInfo;
		}
		// The first entry is the default. With onlyMainJob, the loop below replaces it with the
		// first entry whose ispartjob is false; if every entry is a part-time job, the first entry
		// stays.
		DynamicObject job = jobs.get(0);
		if (onlyMainJob) {
			for (DynamicObject row : jobs) {
				if (!row.getBoolean("ispartjob")) {
					job = row;
					break;
				}
			}
		}
		userInfo.put("company", job.getLong("company"));
		userInfo.put("department", job.getLong("dpt"));
		userInfo.put("position", job.getLong("position"));
		return userInfo;
	}
}
