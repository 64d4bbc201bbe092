package kd.epm.eb.common.execanalyse;

import java.io.Serializable;
import java.util.Set;

/**
 * 执行分析的拆分维度范围：维度编码及其成员编码.
 */
public class SplitDimRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimNumber;

    private Set<String> memberNumbers;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Set<String> getMemberNumbers() {
        return memberNumbers;
    }

    public void setMemberNumbers(Set<String> memberNumbers) {
        this.memberNumbers = memberNumbers;
    }
}
