package kd.epm.eb.common.rule.bizRuleGroup;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Shrek 计算按页面类型的配置：参与计算的页面类型.
 */
public class ShrekPageTypeConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private Set<String> pageTypes = new HashSet<>();

	public Set<String> getPageTypes() {
		return pageTypes;
	}

	public void setPageTypes(Set<String> pageTypes) {
		this.pageTypes = pageTypes;
	}
}
