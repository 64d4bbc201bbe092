/*
 * Kinds of value a real data item holds, with a date test.
 */
package kd.epm.eb.common.enums;

public enum RealDataType {

    BigDecimal,

    String,

    Date;


    public static boolean isDate(RealDataType dataType) {

        return Date == dataType;
    }


}
