/*
 * Extends GetNumber so that it yields a property value of the resolved member rather than the
 * member itself. Members come from the GetNumber behaviour in the superclass, except in the
 * quote-time lookup, which reads the dimmember argument directly. The private getPropertyValue
 * turns members into a CustomPropertyValue by walking the model's cached property relations and
 * values. analyzeRealMember returns that value's number and the handleAttributeValue overrides
 * return the value object. The quote and reference methods add the attribute on top of the
 * superclass's member references.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;

/**
 * 返回指定成员指定属性的属性值。成员为 dimmember 中的成员编码，或 childIsFun 时嵌套函数（Parent、CurrMBR、Ancestor）的结果。
 * 作为 Attribute 函数的属性值参数使用（childIsFunByAttributeVal），Attribute 通过 handleAttributeValue* 取属性值。
 */
public class GetAttributeRuleFunction extends GetNumberRuleFunction {

    public GetAttributeRuleFunction(String functionName) {
        super(functionName);
    }

    public GetAttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // 如 @GetAttribute[k](Entity,`E01`,`Region`)：GetNumber 的参数后加属性
        String memberStr = super.genNewFunParseStr();
        // Drops the last character of the superclass text, its closing parenthesis, and appends
        // the attribute. For example, "X(a,b)" with attribute Region becomes "X(a,b,`Region`)".
        return memberStr.substring(0, memberStr.length() - 1) + ",`" + getAllVals().get(FunctionItemEnum.ATTRIBUTE.getKey()) + "`)";
    }

    /**
     * 取值的成员(同 GetNumber)，并记下引用的属性
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        FunctionRefMember functionRefMember = super.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        // Records which property the reference depends on, next to the GetNumber members.
        functionRefMember.getRefPropSet().add((String) getAllVals().get(FunctionItemEnum.ATTRIBUTE.getKey()));
        return functionRefMember;
    }

    /**
     * 当前单元格下取到的属性值编码
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Set<String> valueNumbers = new HashSet<>(16);
        CustomPropertyValue propertyValue = handleAttributeValueByAnalyzeRealMember(analyzeRealMemContext);
        if (propertyValue != null) {
            // At most one value number is returned, because getPropertyValue picks a single value.
            valueNumbers.add(propertyValue.getNumber());
        }
        return valueNumbers;
    }

    @Override
    public CustomPropertyValue handleAttributeValueGenRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                                                Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        // Uses this class's genRefMember, whose members are the GetNumber ones. The view id is
        // null when viewMap has no entry for the dimension.
        Set<String> members = genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap).getMembers();
        String dimNumber = (String) getAllVals().get(FunctionItemEnum.DIMENSIONLIST.getKey());
        return getPropertyValue(modelCache, dimNumber, viewMap.get(dimNumber), members);
    }

    /**
     * 成员取 GetNumber 在当前单元格下的成员
     */
    @Override
    public CustomPropertyValue handleAttributeValueByAnalyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        String dimNumber = (String) getAllVals().get(FunctionItemEnum.DIMENSIONLIST.getKey());
        // super.analyzeRealMember gives the member numbers. Calling this class's analyzeRealMember
        // instead would come back into this method and never end.
        Set<String> members = super.analyzeRealMember(analyzeRealMemContext);
        return getPropertyValue(analyzeRealMemContext.getModelCache(), dimNumber, analyzeRealMemContext.getViewMap().get(dimNumber), members);
    }

    /**
     * 指定成员的属性值；成员取自嵌套函数时随当前成员变化，没有固定的属性值
     */
    @Override
    public CustomPropertyValue handleAttributeValueGenFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        // Only the presence of the childIsFun key is tested, not its value. A nested function's
        // member depends on the current cell, so no fixed property value exists.
        if (allVals.containsKey("childIsFun")) {
            return null;
        }
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // The lookup uses the dimmember argument with a null view id.
        return getPropertyValue(modelCache, dimNumber, null, Sets.newHashSet((String) allVals.get(FunctionItemEnum.DIMEMBER.getKey())));
    }

    /**
     * 引用的成员(同 GetNumber)与属性
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        List<MemberQuoteDao> memberQuoteList = Lists.newArrayList();
        List<MemberQuoteDao> memberQuote = super.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
        // A null from the superclass is tolerated, and its member quotes come first in the list.
        if (memberQuote != null) {
            memberQuoteList.addAll(memberQuote);
        }
        CustomProperty property = MemberPropCacheService.getOrCreate(modelId).getProperty(dimNumber, (String) allVals.get(FunctionItemEnum.ATTRIBUTE.getKey()));
        // If the attribute number is not found for this dimension in the property cache, no
        // attribute quote is added, but the member quotes are still returned.
        if (property != null) {
            Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
            memberQuoteList.add(new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), property.getId(), MemberTypeEnum.ATTRIBUTE, MemberQuoteResourceEnum.BizRule, ruleId));
        }
        return memberQuoteList;
    }

    /**
     * 成员（多个时取第一个有值的）在本函数属性上的属性值；没有时返回 null
     */
    private CustomPropertyValue getPropertyValue(IModelCacheHelper modelCache, String dimNumber, Long viewId, Set<String> memberNumbers) {
        // With no members or no model object there is nothing to look up, so the result is null.
        if (memberNumbers == null || memberNumbers.isEmpty() || modelCache.getModelobj() == null) {
            return null;
        }
        String attribute = (String) getAllVals().get(FunctionItemEnum.ATTRIBUTE.getKey());
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        // Members are tried in the set's iteration order and the first matching value wins. A
        // member number unknown in the given view is skipped.
        for (String memberNumber : memberNumbers) {
            Member member = modelCache.getMember(dimNumber, viewId, memberNumber);
            if (member == null) {
                continue;
            }
            // Every relation is scanned for the member's id, and for each hit every cached value
            // is scanned, so the work grows with relations times values.
            for (CustomPropRelation relation : memberPropCache.getPropRelations()) {
                if (!member.getId().equals(relation.getMemberId())) {
                    continue;
                }
                for (CustomPropertyValue value : memberPropCache.getPropValues()) {
                    // A value must match the relation's value id and belong to a property whose
                    // number is the function's attribute and whose dimension is dimNumber. For
                    // example, if member E01 is related to values 7 (property Region) and 9
                    // (property Size), attribute Region returns value 7 whichever relation comes
                    // first.
                    if (value.getId().equals(relation.getPropValueId()) && value.getProp() != null
                            && attribute.equals(value.getProp().getNumber()) && dimNumber.equals(value.getProp().getDimNumber())) {
                        return value;
                    }
                }
            }
        }
        return null;
    }
}
