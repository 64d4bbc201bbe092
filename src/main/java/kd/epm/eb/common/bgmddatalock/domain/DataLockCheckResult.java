/*
 * Holds the outcome of a lock-scope check: a locked flag, the id of the matching lock case and,
 * for each dimension number, the checked members that fell inside the lock. DataLockChecker.check
 * sets all three together only on a match; otherwise the flag stays false and the id and range
 * stay null.
 */
package kd.epm.eb.common.bgmddatalock.domain;

import java.util.List;
import java.util.Map;

public class DataLockCheckResult {

    /**
     * 是否加锁
     */
    private boolean locked;

    /**
     * 锁定方案ID
     */
    private Long lockedSchemeId;

    /**
     * 锁定范围 {@code <dim number, List<member>>}
     */
    private Map<String, List<String>> lockedMemberRange;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Long getLockedSchemeId() {
        return lockedSchemeId;
    }

    public void setLockedSchemeId(Long lockedSchemeId) {
        this.lockedSchemeId = lockedSchemeId;
    }

    public Map<String, List<String>> getLockedMemberRange() {
        return lockedMemberRange;
    }

    public void setLockedMemberRange(Map<String, List<String>> lockedMemberRange) {
        this.lockedMemberRange = lockedMemberRange;
    }
}
