/*
 * Collects the switches for one OLAP read: skipping null or zero values, DISTINCT, which dynamic
 * calculation to use, a limit on values per fetch and whether going over it errors, plus an array
 * of excluded indexes, a dimension-header flag, a top-row count and a float-member flag. Only the
 * fetch limit comes from a parameter lookup in the constructor. Every other field starts from its
 * initializer and changes only through its setter. The fields are declared after the constructor,
 * but Java runs all field initializers before the constructor body, so the looked-up value
 * replaces the initial 1_000_000.
 */
package kd.epm.eb.common.olapdao;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;

public class OlapReadOption {

	private static final Log log = LogFactory.getLog(OlapReadOption.class);

	/**
	 * Defaults to false because it has no initializer.
	 */
	private boolean excludeDynamicCalcResult;

	/**
	 * Runs the BG078 parameter lookup each time an instance is created; if the lookup throws, the
	 * warning is logged and the limit stays at 1_000_000.
	 */
	public OlapReadOption() {
		try {
			this.fetchOlapDataLimit = ParamQueryServiceHelper.getInt(0L, ParamEnum.BG078);
		} catch (Exception e) {
			log.warn(e);
		}
	}

	public boolean isExcludeDynamicCalcResult() {
		return excludeDynamicCalcResult;
	}

	public void setExcludeDynamicCalcResult(boolean excludeDynamicCalcResult) {
		this.excludeDynamicCalcResult = excludeDynamicCalcResult;
	}

	// 是否排除空值
	private boolean excludeNull = true;
	// 是否排除值为0和null的数据
	private boolean excludeNullOrDefault = false;
	// 是否执行DISTINCT语法去重
	private boolean useDistinct = false;
	// 是否使用性能优化后的动态计算
	private boolean useDynamicCalcV2 = true;
	// 从olap一次性取得的数据上限,默认100万
	private long fetchOlapDataLimit = 1_000_000;
	// 溢出是否返回错误
	private boolean dataOverLimitThrowErr = true;

	public boolean isExcludeNull() {
		return excludeNull;
	}

	public void setExcludeNull(boolean excludeNull) {
		this.excludeNull = excludeNull;
	}

	public boolean isExcludeNullOrDefault() {
		return excludeNullOrDefault;
	}

	public void setExcludeNullOrDefault(boolean excludeNullOrDefault) {
		this.excludeNullOrDefault = excludeNullOrDefault;
	}

	public boolean isUseDistinct() {
		return useDistinct;
	}

	public void setUseDistinct(boolean useDistinct) {
		this.useDistinct = useDistinct;
	}

	public boolean isUseDynamicCalcV2() {
		return useDynamicCalcV2;
	}

	public void setUseDynamicCalcV2(boolean useDynamicCalcV2) {
		this.useDynamicCalcV2 = useDynamicCalcV2;
	}

	public long getFetchOlapDataLimit() {
		return fetchOlapDataLimit;
	}

	/**
	 * Overrides whatever the constructor's lookup produced; no range is enforced.
	 */
	public void setFetchOlapDataLimit(long fetchOlapDataLimit) {
		this.fetchOlapDataLimit = fetchOlapDataLimit;
	}

	public boolean isDataOverLimitThrowErr() {
		return dataOverLimitThrowErr;
	}

	public void setDataOverLimitThrowErr(boolean dataOverLimitThrowErr) {
		this.dataOverLimitThrowErr = dataOverLimitThrowErr;
	}

	/**
	 * Null until setExcludes is called, so readers must handle a missing array.
	 */
	private int[] excludes = null;

	/**
	 * Stores the caller's array itself, so later changes to that array, or to the array returned
	 * by getExcludes, are seen through this object.
	 */
	public void setExcludes(int[] excludes) {
		this.excludes = excludes;
	}

	public int[] getExcludes() {
		return this.excludes;
	}

    // 是否包含维度表头
    private boolean hasDimHead = false;

	public void setHasDimHead(boolean hasDimHead) {
		this.hasDimHead = hasDimHead;
	}

	public boolean isHasDimHead() {
		return hasDimHead;
	}

	//	只取前几行
	private int top = 0;

	/**
	 * Stores any int, including zero or negative values, without checks.
	 */
	public void setTop(int top) {
		this.top = top;
	}

	public int getTop() {
		return top;
	}

	//	是否浮动成员
	private boolean floatMember = false;

	public void setFloatMember(boolean floatMember) {
		this.floatMember = floatMember;
	}

	public boolean isFloatMember() {
		return floatMember;
	}
}
