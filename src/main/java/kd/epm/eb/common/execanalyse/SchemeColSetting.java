/*
 * Serializable, immutable column setting for an execution analysis scheme, identified only by its
 * column number.
 */
package kd.epm.eb.common.execanalyse;

import java.io.Serializable;
import java.util.Objects;

/**
 * 执行分析方案的列设置：列编码.
 * 以编码判断相等.
 */
public class SchemeColSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String number;

    public SchemeColSetting(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance never equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(number, ((SchemeColSetting) o).number);
    }

    @Override
    public int hashCode() {
        // Consistent with equals; a null number hashes to 0.
        return Objects.hashCode(number);
    }
}
