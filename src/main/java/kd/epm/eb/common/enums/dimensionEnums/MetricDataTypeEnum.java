/*
 * Lists six metric data types, currency, nonmonetary, rate, date, text and enum, with stored codes
 * 1 to 6.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 度量的数据类型，index 为成员 datatype 存储的值
 */
public enum MetricDataTypeEnum {

    CURRENCY("1"),

    NONMONETARY("2"),

    RATE("3"),

    DATE("4"),

    TEXT("5"),

    ENUM("6");

    private final String index;

    MetricDataTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
