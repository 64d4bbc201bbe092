/*
 * Serializable carrier for the custom parameter map handed to the budget template page; its setter
 * returns this so calls can be chained.
 */
package kd.epm.eb.common.template.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * 打开预算模板界面的参数；customParamMap中的每一项作为界面自定义参数传入
 */
public class OpenTemplatePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> customParamMap;

    public Map<String, String> getCustomParamMap() {
        return customParamMap;
    }

    public OpenTemplatePojo setCustomParamMap(Map<String, String> customParamMap) {
        this.customParamMap = customParamMap;
        return this;
    }
}
