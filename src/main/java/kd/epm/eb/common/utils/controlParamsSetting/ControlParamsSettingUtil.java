/*
 * Reads per-model control parameters through ParamQueryServiceHelper, and each method maps one
 * question about budget or adjustment behaviour onto a ParamEnum entry. Most methods choose
 * between two entries by formType: "1" selects the first entry, and any other value, including
 * null, selects the second. The two audit-trail methods also turn a stored member id into a member
 * number through the model cache, and fall back to a fixed default when they can't. Every method
 * is static and keeps no state between calls.
 */
package kd.epm.eb.common.utils.controlParamsSetting;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 管控参数设置工具类
 *
 */
public class ControlParamsSettingUtil {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ControlParamsSettingUtil(){
	}

	/**
	 * 判断预算、调整是否启用分录审批
	 */
	public static boolean isOnOrder(Long modelId, String formType) {

		ParamEnum paramEnum;
		if ("1".equals(formType)) {
			paramEnum = ParamEnum.EB001;
		} else {
			paramEnum = ParamEnum.EB002;
		}
		return ParamQueryServiceHelper.getBoolean(modelId, paramEnum);
	}

	/**
	 * 获取提交后审计轨迹设置
	 * 
	 * @return 调整业务模型的审计轨迹
	 */
	public static String getAuditTrail(Long modelId, String formType, boolean isExpenseBudget) {
		// This default is returned when no child id is set or when the id matches no member in the
		// cache.
		String auditTrail = "EntityInput";

		ParamEnum paramEnum;
		if ("1".equals(formType)) {
			paramEnum = ParamEnum.BG001;
		} else {
			paramEnum = ParamEnum.BG004;
		}
		// The "adjust_small" child of the chosen parameter holds a member id, not a member number.
		// An empty id skips the cache lookup and keeps the default.
		Long auditId = ParamQueryServiceHelper.getChildLong(modelId,
				paramEnum, "adjust_small");
		if (IDUtils.isNotEmptyLong(auditId)) {
			// Looks the id up in the AuditTrail dimension of this model's cache and returns that
			// member's number.
			Member member = ModelCacheContext.getOrCreate(modelId).getMember(
					"AuditTrail", 0L, auditId);
			if (member != null) {
				auditTrail = member.getNumber();
			}
		}
		return auditTrail;
	}

	/**
	 * 获取提交后审计轨迹显示设置
	 * 
	 * @return 调整业务模型的审计轨迹显示
	 */
	public static String getAuditTrailShow(Long modelId, String formType,
			boolean isExpenseBudget) {
		// Works like getAuditTrail, but reads the "adjust_show" child and defaults to "ATTotal".
		String auditTrail = "ATTotal";

		ParamEnum paramEnum;
		if ("1".equals(formType)) {
			paramEnum = ParamEnum.BG001;
		} else {
			paramEnum = ParamEnum.BG004;
		}
		Long auditId = ParamQueryServiceHelper.getChildLong(modelId,
				paramEnum, "adjust_show");
		if (IDUtils.isNotEmptyLong(auditId)) {
			Member member = ModelCacheContext.getOrCreate(modelId).getMember(
					"AuditTrail", 0L, auditId);
			if (member != null) {
				auditTrail = member.getNumber();
			}
		}
		return auditTrail;
	}

	/**
	 * 是否开启调整单扣减额度功能
	 * 
	 * @return 是否开启调整单扣减额度功能
	 */
	public static boolean isOpenReduceBill(Long modelId) {
		// Both flags are read before they are combined, so each call queries both parameters. The
		// feature counts as on if either flag is on.
		boolean reduceAdjust =  ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC001);
		boolean reduceRedistribute =  ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC002);
		return reduceAdjust || reduceRedistribute;
	}

	/**
	 * 是否开启调整单扣减额度功能
	 * @param formType 单据类型
	 * @param modelId 模型id
	 * @return 是否开启拆分成员单据需要扣减额度功能
	 */
	public static boolean isOpenReduceBill(Long modelId, String formType) {
		// Checks only one flag: formType "1" reads BGC001, and any other value reads BGC002.
		if ("1".equals(formType)) {
			return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC001);
		}
		return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC002);
	}

	/**
	 * 判断业务模型是否按业务模型映射关系调整
	 * 
	 * @return 是否按业务模型映射关系调整
	 */
	public static boolean isAdjustByMapping(Long modelId, Long businessModel) {
		// The parameter is a JSON object whose "multibusinessmodel" field lists business model ids
		// separated by commas. A missing object or an empty field means there is no mapping, so
		// the method returns false.
		JSONObject json = ParamQueryServiceHelper.getJSON(modelId,
				ParamEnum.BG088);
		if (json != null
				&& !StringUtils.isEmpty(json.getString("multibusinessmodel"))) {
			// Each part is converted with IDUtils.toLong, and parts that IDUtils treats as empty
			// ids are dropped. For "101,202" and businessModel 202, the list is [101, 202] and the
			// result is true.
			List<Long> businessModelList = Arrays
					.stream(json.getString("multibusinessmodel").split(","))
					.map(k -> IDUtils.toLong(k)).filter(IDUtils::isNotEmptyLong)
					.collect(Collectors.toList());
			return businessModelList.contains(businessModel);
		}
		return false;
	}

	/**
	 * 预算、调整、预算检查和占用是否按组织添加锁
	 *
	 * @param modelId 模型
	 * @return 是否按组织添加锁
	 */
	public static boolean isLockOrgUnit(Long modelId) {
		return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC005);
	}

	/**
	 * 是否开启预算检查占用预算额度
	 *
	 * @return 是否开启预算检查占用预算额度
	 */
	public static boolean isBalanceCheckOccupation(Long modelId) {
		return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BGC004);
	}

	/**
	 * 批量获取预算检查精度设置,一次性返回多个参数，参数0表示全量，正数表示精确到万...
	 *
	 * @param modelIdSet 模型集合
	 * @return 预算检查精度设置
	 */
	public static Map<Long, Integer> getBalanceCheckPrecisionByModelSet(Set<Long> modelIdSet) {
		Map<Long, Integer> modelPrecisionMap = new HashMap<>(16);
		for (Long modelId : modelIdSet) {
			String paramValue = ParamQueryServiceHelper.getString(modelId, ParamEnum.BGC003);
			// Only values of 0 or more go into the map. A null parameter becomes -1 and is left
			// out, so callers must read a missing key as no precision setting. Integer.parseInt
			// throws NumberFormatException for text that is not an integer, and that ends the
			// whole loop. Example: values "0", "4" and null for three models give a map with two
			// entries, 0 and 4.
			int number = paramValue == null ? -1 : Integer.parseInt(paramValue);
			if (number >= 0) {
				modelPrecisionMap.put(modelId, number);
			}
		}
		return modelPrecisionMap;
	}

	/**
	 * 页面录入,参考执行,对接外部系统是否显示预算余额
	 * @param modelId 模型id
	 * @param isExpenseBudget 额度管控, true=开启，false=未开启
	 * @return 是否显示预算余额
	 */
	public static boolean isShowBudgetBalance(Long modelId, String formType, boolean isExpenseBudget) {
		ParamEnum paramEnum;
		// formType "1" reads BG002, and any other value reads BG005.
		if ("1".equals(formType)) {
			paramEnum = ParamEnum.BG002;
		}else {
			paramEnum = ParamEnum.BG005;
		}
		return ParamQueryServiceHelper.getBoolean(modelId, paramEnum);
	}

	/**
	 * 页面录入,参考执行,对接外部系统是否显示结余额度
	 * @param modelId 模型id
	 * @param isExpenseBudget 费用控制, true=开启，false=未开启
	 * @return 是否显示结余额度
	 */
	public static boolean isShowLimitBalance(Long modelId, String formType, boolean isExpenseBudget) {
		ParamEnum paramEnum;
		//FIXME　是否需要判断 isExpenseBudget？？需要在参数配置显示控制
		if ("1".equals(formType)) {
			// formType "1" reads BG060, and any other value reads BG061.
			paramEnum = ParamEnum.BG060;
		}else {
			paramEnum = ParamEnum.BG061;
		}
		return ParamQueryServiceHelper.getBoolean(modelId, paramEnum);
	}

	/**
	 * 调整、预算页面录入，参考执行，对接外部系统是否允许调整内部公司
	 * @param modelId 模型id
	 * @param formType 单据类型
	 * @return 是否允许调整内部公司
	 */
	public static boolean isAdjustInternalCompany(Long modelId, String formType) {
		ParamEnum paramEnum = ParamEnum.BG090;
		return ParamQueryServiceHelper.getBoolean(modelId, paramEnum);
	}

	/**
	 * 获取预算调整单中权重为0时的取数口径
	 *
	 * @param modelId 模型
	 * @return true-需要二次确认，false-不需要二次确认
	 */
	public static boolean getUnWeaveReportConfirm(Long modelId) {
		// An empty model id returns false without querying the parameter.
		if (IDUtils.isEmptyLong(modelId)) {
			return false;
		}
		return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG016);
	}

	/**
	 * 控制是否禁止常规预算/费用调整 上报父组织。
	 * @param modelId 模型ID
	 * @return true：禁止上报父组织。false：允许上报父组织
	 */
	public static boolean forbidCommitParent(Long modelId) {
		// A model id that IDUtils.isNull accepts returns false, which means reporting to the
		// parent org is allowed.
		if (IDUtils.isNull(modelId)) {
			return false;
		}
		return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG055);
	}
}
