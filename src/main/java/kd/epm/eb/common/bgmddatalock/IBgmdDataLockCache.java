package kd.epm.eb.common.bgmddatalock;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 数据锁定判断
 */
public interface IBgmdDataLockCache {

    /**
     * @param dimMemberMap 维度编码 -> 成员编码
     */
    boolean isDataLock(Map<String, String> dimMemberMap);

    /**
     * @param dimMemberScope 维度编码 -> 成员范围
     */
    boolean isDataLockScope(Map<String, Set<String>> dimMemberScope);

    /**
     * @return (是否锁定, 锁定方案id)
     */
    Pair<Boolean, Long> isDataLockWithCase(Map<String, String> dimMemberMap);

    /**
     * @param members 依次为预算期间、版本、数据类型、审计线索、组织成员
     */
    boolean isDataLock(String[] members);

    boolean isEmpty();
}
