/*
 * Serializable type that declares only its serialVersionUID, with no fields or methods.
 */
package kd.epm.eb.common.rule.bizRuleGroup;

import java.io.Serializable;

/**
 * Shrek 计算按页面类型的配置.
 */
public class ShrekPageTypeConfig implements Serializable {
	private static final long serialVersionUID = 1L;
}
