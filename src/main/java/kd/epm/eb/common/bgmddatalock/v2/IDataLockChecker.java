package kd.epm.eb.common.bgmddatalock.v2;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.bgmddatalock.domain.DataLockCheckResult;

/**
 * @Description 锁定方案校验
 */
public interface IDataLockChecker extends IBgmdDataLockCache {

    /**
     * 检查锁定范围，返回锁定成员的范围
     *
     * @param dimMemberScope 范围
     * @return DataLockCheckResult 锁定检查结果
     */
    DataLockCheckResult check(Map<String, Set<String>> dimMemberScope);

}
