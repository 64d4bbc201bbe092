/*
 * Decides whether a budget check should be throttled by counting the member combinations its
 * dimension lists would produce and comparing that count with a limit. The or-filter switch and
 * the member-count limit are both read through BgParamUtils.
 */
package kd.epm.eb.common.utils.limiting;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.utils.param.BgParamUtils;

public class LimitingUtils {

	/***
	 * 预算检查是否限流,预算检查逻辑上没有将维度平面展开
	 * @param members				检查维度信息
	 * @param CartesianSize	笛卡尔积个数
	 */
	public static boolean isLimiting(Collection<Map<String, String>> members, int CartesianSize){
		// The or-filter switch is loaded with a default of true. While it is on, no request is
		// throttled.
		if(members == null || members.isEmpty() || isEnableOrFilter()) // 数据为空或者启用或过滤条件
			return false;

		Map<String, Set<String>> dimMembers = Maps.newLinkedHashMap();
		for(Map<String,String> _member:members){
			for(Map.Entry<String,String> entry:_member.entrySet()){
				Set<String> memNumbers= dimMembers.computeIfAbsent(entry.getKey(), f -> Sets.newLinkedHashSet());
				memNumbers.add(entry.getValue());
			}
		}
		// size becomes the product of the distinct member counts per dimension key. Members
		// {A:a1,B:b1} and {A:a2,B:b2} give 2 × 2 = 4, which is throttled when CartesianSize is
		// below 4. Using long keeps larger products from overflowing int.
		long size=0L;
		for(Set<String> memNumber :dimMembers.values()){
			if(size!=0){
				size*=memNumber.size();
			}else {
				size=memNumber.size();
			}
		}
		return size > CartesianSize;
	}

	/***
	 * 预算检查可以管控成员数, 管控成员数(统计分析、数据检查机制、展示、智能分析、平台发布、数据管理、行业)
	 */
	public static int getControlBalanceLimiting() {
		return BgParamUtils.loadIntParam("BALANCE_CHECK_MEMBER_MAXSIZE", 500000, 10000, 2000000);
	}

	/***
	 * 预算检查是否启动或的过滤条件,默认为开启[是](统计分析、数据检查机制、展示、智能分析、平台发布、数据管理、行业)
	 */
	public static boolean isEnableOrFilter() {
		return BgParamUtils.loadBooleanParam("IS_ENABLE_ORFILTER",true);
	}

}
