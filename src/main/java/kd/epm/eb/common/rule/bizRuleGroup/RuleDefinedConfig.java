/*
 * Serializable holder for three rule settings: a ShrekPageTypeConfig object, a boxed Boolean flag
 * and a primitive boolean flag, each with a plain getter and setter.
 */
package kd.epm.eb.common.rule.bizRuleGroup;

import java.io.Serializable;

public class RuleDefinedConfig implements Serializable{
	private static final long serialVersionUID = 4579223964857293978L;
	private ShrekPageTypeConfig shrekPageTypeConfig;
	/**
	* Shrek实数计算标记
	*/
	private Boolean shrekRealNumCalc;
    /**
     * 执行关联sql后是否执行olap规则
     */
	private boolean algoExecOlapRule;

	public ShrekPageTypeConfig getShrekPageTypeConfig() {
		return shrekPageTypeConfig;
	}

	public void setShrekPageTypeConfig(ShrekPageTypeConfig shrekPageTypeConfig) {
		this.shrekPageTypeConfig = shrekPageTypeConfig;
	}

	/**
	 * The Boolean is boxed, so it stays null until set, while algoExecOlapRule starts false;
	 * unboxing a null result throws NullPointerException.
	 */
	public Boolean getShrekRealNumCalc() {
		return shrekRealNumCalc;
	}

	public void setShrekRealNumCalc(Boolean shrekRealNumCalc) {
		this.shrekRealNumCalc = shrekRealNumCalc;
	}

	public boolean isAlgoExecOlapRule() {
		return algoExecOlapRule;
	}

	public void setAlgoExecOlapRule(boolean algoExecOlapRule) {
		this.algoExecOlapRule = algoExecOlapRule;
	}
}
