/*
 * Serializable pairing of a member key with the list of dimension members that make up one formula
 * cell.
 */
package kd.epm.eb.common.dao.formula;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公式中的维度组合（一个取数单元格）：标识 memberKey 及组合中指定的各维度成员
 */
public class FormulaMemberPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String memberKey;
    /**
     * Starts as an empty list so callers can add to it directly. The setter replaces it with the
     * caller's list, which may be null.
     */
    private List<DimMemberPojo> refDimMembers = new ArrayList<>(16);

    public String getMemberKey() {
        return memberKey;
    }

    public void setMemberKey(String memberKey) {
        this.memberKey = memberKey;
    }

    public List<DimMemberPojo> getRefDimMembers() {
        return refDimMembers;
    }

    public void setRefDimMembers(List<DimMemberPojo> refDimMembers) {
        this.refDimMembers = refDimMembers;
    }
}
