/*
 * Extends the f7 member condition with a view id string and folds that id into equality and
 * hashing.
 */
package kd.epm.eb.common.dao.formula;

import java.util.Objects;

/**
 * 公式/规则中的成员范围条件：在 f7 条件的基础上带维度视图 id（字符串，空表示不按视图）.
 */
public class MemberCondition extends kd.epm.eb.common.f7.MemberCondition {

    private static final long serialVersionUID = 1L;

    private String viewId;

    public MemberCondition() {
    }

    public MemberCondition(String number, String name, String range) {
        super(number, name, range);
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public boolean equals(Object o) {
        // Both the parent's check and the view id must match. Objects.equals lets two null view
        // ids count as equal.
        return super.equals(o) && Objects.equals(viewId, ((MemberCondition) o).viewId);
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with the view id hash, so conditions that are equal also hash
        // alike.
        return 31 * super.hashCode() + Objects.hashCode(viewId);
    }
}
