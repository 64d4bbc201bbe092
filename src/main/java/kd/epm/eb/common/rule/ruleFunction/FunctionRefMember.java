/*
 * Mutable result of a rule function's reference analysis, filled through setters by genRefMember
 * implementations such as Date and GetAttribute. Except for refPropSet, every field starts unset:
 * members and filterMembers are null and the flags are false until a setter runs. Nested function
 * references hang off the two otherFuncRefMem fields.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.HashSet;
import java.util.Set;

/**
 * 函数引用的成员范围：一个维度及其成员，带跳过/循环/全部成员标记，以及嵌套函数的引用结果
 */
public class FunctionRefMember {

    // 维度编码
    private String dimNumber;
    // 引用的成员编码（字符函数为字符串）
    private Set<String> members;
    // 引用依赖当前成员，不作为固定范围
    private boolean skip;
    // 随左侧成员循环
    private boolean loop;
    // 维度全部成员
    private boolean allMember;
    // 嵌套函数（第一、第二参数）的引用
    private FunctionRefMember otherFuncRefMem;
    private FunctionRefMember otherFuncRefMem2;
    // 引用的属性编码
    private final Set<String> refPropSet = new HashSet<>(16);
    // 按属性值筛选后的成员
    private Set<String> filterMembers;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Set<String> getMembers() {
        return members;
    }

    /**
     * Stores the given set itself, not a copy. DateRuleFunction passes the left scope's own set
     * here, so adding to it changes that scope.
     */
    public void setMembers(Set<String> members) {
        this.members = members;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isAllMember() {
        return allMember;
    }

    public void setAllMember(boolean allMember) {
        this.allMember = allMember;
    }

    public FunctionRefMember getOtherFuncRefMem() {
        return otherFuncRefMem;
    }

    public void setOtherFuncRefMem(FunctionRefMember otherFuncRefMem) {
        this.otherFuncRefMem = otherFuncRefMem;
    }

    public FunctionRefMember getOtherFuncRefMem2() {
        return otherFuncRefMem2;
    }

    public void setOtherFuncRefMem2(FunctionRefMember otherFuncRefMem2) {
        this.otherFuncRefMem2 = otherFuncRefMem2;
    }

    /**
     * Returns the live set, and callers add to it directly, as GetAttributeRuleFunction does with
     * its attribute number. There is no setter to replace it.
     */
    public Set<String> getRefPropSet() {
        return refPropSet;
    }

    public Set<String> getFilterMembers() {
        return filterMembers;
    }

    public void setFilterMembers(Set<String> filterMembers) {
        this.filterMembers = filterMembers;
    }
}
