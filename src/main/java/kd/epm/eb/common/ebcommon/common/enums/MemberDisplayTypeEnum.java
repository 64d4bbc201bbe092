/*
 * Lists member display modes; only display by name exists, with index 1 as its stored value.
 */
package kd.epm.eb.common.ebcommon.common.enums;

/**
 * 成员显示方式；索引即行列样式里保存的显示值（列样式默认"1"，即按名称显示）
 */
public enum MemberDisplayTypeEnum {
    NAME(1);

    private final int index;

    MemberDisplayTypeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
