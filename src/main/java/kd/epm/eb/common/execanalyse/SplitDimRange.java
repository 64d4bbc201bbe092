/*
 * Serializable placeholder type that holds no fields beyond its serial version id.
 */
package kd.epm.eb.common.execanalyse;

import java.io.Serializable;

/**
 * 执行分析的拆分维度范围：维度编码及其成员编码.
 */
public class SplitDimRange implements Serializable {

    private static final long serialVersionUID = 1L;
}
