/*
 * Holds the settings for reading float rows from OLAP: whether rule calculation runs, how many
 * values one fetch may return, how many float rows may be inserted, whether going over a limit
 * raises an error, and two switches. The no-arg constructor replaces the field defaults with
 * values from the global parameter metadata and caps the two limits; setters called later store
 * any value without a cap.
 */
package kd.epm.eb.common.olapdao;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.CommonUtils;

public class OlapFloatOption {

	private static final Log log = LogFactory.getLog(OlapFloatOption.class);

	// 是否启用规则计算
	private boolean needCalcRule = true;
	// 从olap一次性取得的数据上限
	private long fetchOlapDataLimit = 5_000_000;
	// 浮动行个数上限，针对插入浮动
	private long floatRowCnt = 100_000;
	// 溢出是否返回错误
	private boolean dataOverLimitThrowErr = true;
	// 是否收集插入浮动行的成员维度信息
	private boolean collectRowMemberInfo;
	//是否启用性能优化后浮动行计算代码
	private boolean isFloatNew = true;

	/**
	 * Reads three values from "eb_global_param" metadata in order; if any step throws, the warning
	 * is logged and the remaining fields keep their initial values. For example, if the fetch
	 * limit is read but the float row count lookup fails, the fetch limit keeps its capped value
	 * while floatRowCnt stays 100_000.
	 */
	public OlapFloatOption() {
		try {
			Integer fetchOlapDataLimitInt = CommonUtils.getMetaDataFieldDefaultValue("eb_global_param",
					"fetcholapdatalimit", () -> 5000000);
			// The next statement caps this at 20_000_000, so a configured 30,000,000 becomes
			// 20,000,000 while 3,000,000 passes through.
			this.fetchOlapDataLimit = fetchOlapDataLimitInt.longValue();
			// 不能超过2千万
			this.fetchOlapDataLimit = Math.min(this.fetchOlapDataLimit, 20_000_000);
			// 从全局参数中获取浮动行上限
			Integer floatRowCntInt = CommonUtils.getMetaDataFieldDefaultValue("eb_global_param", "floatrowcnt",
					() -> 100000);
			// The next statement caps this at 500_000, so 800,000 becomes 500,000 and 80,000 is
			// kept.
			this.floatRowCnt = floatRowCntInt.longValue();
			// 不能超过50万
			this.floatRowCnt = Math.min(this.floatRowCnt, 500_000);
			// The cast unboxes the result, so a null value fails here and is caught below, leaving
			// the default of true.
			this.dataOverLimitThrowErr = (boolean) CommonUtils.getMetaDataFieldDefaultValue("eb_global_param",
					"dataoverlimitthrowerr", () -> true);
		} catch (Exception e) {
			log.warn(e);
		}
	}

	public boolean isNeedCalcRule() {
		return needCalcRule;
	}

	public void setNeedCalcRule(boolean needCalcRule) {
		this.needCalcRule = needCalcRule;
	}

	public long getFetchOlapDataLimit() {
		return fetchOlapDataLimit;
	}

	/**
	 * No 20_000_000 cap is applied here, unlike in the constructor.
	 */
	public void setFetchOlapDataLimit(long fetchOlapDataLimit) {
		this.fetchOlapDataLimit = fetchOlapDataLimit;
	}

	public long getFloatRowCnt() {
		return floatRowCnt;
	}

	/**
	 * No 500_000 cap is applied here, unlike in the constructor.
	 */
	public void setFloatRowCnt(long floatRowCnt) {
		this.floatRowCnt = floatRowCnt;
	}

	public boolean isDataOverLimitThrowErr() {
		return dataOverLimitThrowErr;
	}

	public void setDataOverLimitThrowErr(boolean dataOverLimitThrowErr) {
		this.dataOverLimitThrowErr = dataOverLimitThrowErr;
	}

	public boolean isCollectRowMemberInfo() {
		return collectRowMemberInfo;
	}

	public void setCollectRowMemberInfo(boolean collectRowMemberInfo) {
		this.collectRowMemberInfo = collectRowMemberInfo;
	}

	public boolean isFloatNew() {
		return isFloatNew;
	}

	public void setFloatNew(boolean floatNew) {
		isFloatNew = floatNew;
	}
}
