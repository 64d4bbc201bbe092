package kd.epm.eb.common.execanalyse;

import java.io.Serializable;
import java.util.Objects;

/**
 * 执行分析方案的列设置：列编码、名称与列类型（SchemeColType 的值）.
 * 以编码判断相等.
 */
public class SchemeColSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private String name;

    private String colType;

    public SchemeColSetting() {
    }

    public SchemeColSetting(String number, String name, String colType) {
        this.number = number;
        this.name = name;
        this.colType = colType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColType() {
        return colType;
    }

    public void setColType(String colType) {
        this.colType = colType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(number, ((SchemeColSetting) o).number);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(number);
    }
}
