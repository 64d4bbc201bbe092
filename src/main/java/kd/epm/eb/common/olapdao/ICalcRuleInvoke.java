/*
 * Single-method callback, so a lambda that takes an OlapConnection can implement it.
 */
package kd.epm.eb.common.olapdao;

import kd.bos.olap.dataSources.OlapConnection;

/**
 * 查询前在同一连接上执行的回调(如在沙盒中计算函数虚拟成员)
 */
@FunctionalInterface
public interface ICalcRuleInvoke {

    void invoke(OlapConnection conn);
}
