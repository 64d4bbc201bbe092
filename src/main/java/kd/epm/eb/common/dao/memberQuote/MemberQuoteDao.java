/*
 * Records one quotation in a model: a source, given by resource type and id, refers to members,
 * properties or property values of a dimension, together with a business control range id. The
 * public constructors all lead to one private constructor. They default the quoted type to MEMBER
 * unless it is given, and wrap a single id in a new ArrayList. Only memberViewMap is filled after
 * construction, through its getter.
 */
package kd.epm.eb.common.dao.memberQuote;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Lists;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

/**
 * 成员引用记录：体系 modelId 下，来源 resource（如业务规则 ruleId，控制范围 bizCtrlRangeId）引用了某维度的成员、属性或属性值
 */
public class MemberQuoteDao implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long modelId;
    private final Long bizCtrlRangeId;
    private final Long dimensionId;
    // 被引用对象 id：成员 id，或属性/属性值 id
    private final List<Long> memberIds;
    private final MemberTypeEnum memberType;
    private final MemberQuoteResourceEnum resourceType;
    private final Long resourceId;
    // 成员 id -- 视图 id
    private final Map<Long, Long> memberViewMap = new HashMap<>(16);

    public MemberQuoteDao(Long modelId, Long bizCtrlRangeId, Long dimensionId, List<Long> memberIds,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        // A list of ids is always recorded as plain members.
        this(modelId, bizCtrlRangeId, dimensionId, memberIds, MemberTypeEnum.MEMBER, resourceType, resourceId);
    }

    public MemberQuoteDao(Long modelId, Long bizCtrlRangeId, Long dimensionId, Long memberId,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        // Lists.newArrayList gives a new mutable list holding just this id.
        this(modelId, bizCtrlRangeId, dimensionId, Lists.newArrayList(memberId), MemberTypeEnum.MEMBER, resourceType, resourceId);
    }

    public MemberQuoteDao(Long modelId, Long bizCtrlRangeId, Long dimensionId, Long id, MemberTypeEnum memberType,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        // Lets the caller set the quoted type for a single id, which the list constructor does not
        // allow.
        this(modelId, bizCtrlRangeId, dimensionId, Lists.newArrayList(id), memberType, resourceType, resourceId);
    }

    private MemberQuoteDao(Long modelId, Long bizCtrlRangeId, Long dimensionId, List<Long> memberIds, MemberTypeEnum memberType,
                           MemberQuoteResourceEnum resourceType, Long resourceId) {
        this.modelId = modelId;
        this.bizCtrlRangeId = bizCtrlRangeId;
        this.dimensionId = dimensionId;
        // Stored by reference, so later changes to the caller's list show through getMemberIds.
        this.memberIds = memberIds;
        this.memberType = memberType;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBizCtrlRangeId() {
        return bizCtrlRangeId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    public MemberTypeEnum getMemberType() {
        return memberType;
    }

    public MemberQuoteResourceEnum getResourceType() {
        return resourceType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public Map<Long, Long> getMemberViewMap() {
        return memberViewMap;
    }
}
