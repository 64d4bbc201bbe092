/*
 * Pairs a cache version id with variables keyed by variable number. The map can be filled in place
 * through its getter or replaced whole by the setter.
 */
package kd.epm.eb.common.dao.variable;

import java.util.HashMap;
import java.util.Map;

/**
 * 变量缓存上下文：版本号及业务模型的变量（按变量编码）
 */
public class VariableCacheContext {

    // 缓存版本号，与redis中的版本号不一致时重新加载
    private String versionId;

    private Map<String, VariableDto> variableDtoMap = new HashMap<>(16);

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public Map<String, VariableDto> getVariableDtoMap() {
        return variableDtoMap;
    }

    public void setVariableDtoMap(Map<String, VariableDto> variableDtoMap) {
        this.variableDtoMap = variableDtoMap;
    }
}
