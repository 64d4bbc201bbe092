/*
 * Helper that picks a display name for a member condition.
 */
package kd.epm.eb.common.lazytree.versionCopy;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 版本复制工具
 */
public class VersionCopyUtils {

	private VersionCopyUtils() {
	}

	/**
	 * 成员条件的展示名称：维度（视图）中按编码取到的成员名称；
	 * 成员已不在维度中时取条件上保存的名称，没有名称时取编码
	 */
	public static String getMemberConditionName(Dimension dimension, Long viewId, MemberCondition condition) {
		// Tries the member's current name in the view first, then the name saved on the condition,
		// then the condition's number. A null dimension skips the member lookup, but the condition
		// itself must not be null.
		Member member = dimension == null ? null : dimension.getMember(viewId, condition.getNumber());
		if (member != null) {
			return member.getName();
		}
		return StringUtils.isNotEmpty(condition.getName()) ? condition.getName() : condition.getNumber();
	}
}
