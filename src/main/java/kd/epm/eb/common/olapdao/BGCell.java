/*
 * Mutable cell holding a dimension-to-member map and a value; only the value can be replaced after
 * construction.
 */
package kd.epm.eb.common.olapdao;

import java.util.Map;

/**
 * 多维库单元格: 维度编码 -> 成员编码, 以及度量值(BigDecimal 或文本, null 表示删除)
 */
public class BGCell {

    private final Map<String, String> memberMap;

    private Object value;

    /**
     * The map is stored as given, so later changes made by the caller show through.
     */
    public BGCell(Map<String, String> memberMap, Object value) {
        this.memberMap = memberMap;
        this.value = value;
    }

    public Map<String, String> getMemberMap() {
        return memberMap;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
