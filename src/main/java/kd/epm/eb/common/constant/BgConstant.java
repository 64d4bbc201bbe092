package kd.epm.eb.common.constant;

import java.math.BigDecimal;

/**
 * 预算通用常量
 */
public class BgConstant {

    /**
     * 多维库数值上限: 最大允许18位整数
     */
    public static final BigDecimal MAX_VALUE = new BigDecimal("999999999999999999");

    /**
     * 多维库数值下限
     */
    public static final BigDecimal MIN_VALUE = MAX_VALUE.negate();
}
