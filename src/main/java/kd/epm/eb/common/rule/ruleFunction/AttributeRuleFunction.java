/*
 * Implements a rule function that picks members of one dimension and keeps only those whose custom
 * property has a given value. The base members come either from a nested rule function or from
 * serialized member conditions. The property value comes either from a literal or from another
 * nested function, and both nested cases are rebuilt from JSON through RuleFunctionFactory on each
 * call. genRefMember and genRefMemberFirst store the match as filter members on a
 * FunctionRefMember, while analyzeRealMember narrows a plain set of member numbers.
 * genFunctionRefQuote lists the members, property and property value that the rule depends on, all
 * read from the map returned by getAllVals.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AttributeRuleFunction extends RuleFunction {
    public AttributeRuleFunction(String functionName) {
        super(functionName);
    }

    public AttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }


    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealAttributeVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Appends four comma-separated arguments: the dimension number, the member source, the
     * attribute in backquotes, and the value. The member source is a nested function's parse text
     * or the fixed token RangeMemberSetFun. The value is nested parse text or a backquoted
     * literal. Only the presence of the childIsFun and childIsFunByAttributeVal keys chooses the
     * nested branch, not their values.
     */
    private void dealAttributeVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();

        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmemberrange");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            sb.append("RangeMemberSetFun");
        }
        //属性
        sb.append(',');
        sb.append('`');
        sb.append(allVals.get("attribute"));
        sb.append('`');

        //属性值
        sb.append(',');
        // Read before the branch because in the nested case this same key holds the child
        // function's JSON rather than a literal value.
        String funStr = (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());
        if (allVals.containsKey("childIsFunByAttributeVal")) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            sb.append('`');
            sb.append(allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey()));
            sb.append('`');
        }
    }

    /**
     * Takes the member set produced by the base implementation and applies the attribute filter to
     * it, using the dimension number recorded on that result.
     */
    @Override
    public FunctionRefMember genRefMemberFirst(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                               Map<String, Long> viewMap, Map<String, Set<String>> dimViewMemberMap,
                                               Map<Long, Map<String, Long>> dimViewMap) {
        FunctionRefMember functionRefMember = super.genRefMemberFirst(leftMemberScope, modelCache, viewMap, dimViewMemberMap, dimViewMap);
        //规则筛选
        filterByAttribute(modelCache, functionRefMember.getDimNumber(), functionRefMember, leftMemberScope, viewMap, dimViewMap);
        return functionRefMember;
    }

    /**
     * Works on the FunctionRefMember in place. Nothing happens when the model object is absent or
     * the member set is empty. Once the property value resolves, the members that carry it in the
     * view mapped to the dimension are intersected with the existing filter members, or with the
     * members when no filter is set. That intersection is stored as the new filter members. When
     * the value cannot be resolved, no filter is stored.
     */
    private void filterByAttribute(IModelCacheHelper modelCache, String dimNumber, FunctionRefMember functionRefMember, Map<String, Set<String>> leftMemberScope, Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        if (modelCache.getModelobj() == null) {
            return;
        }

        Map<String, Object> allVals = getAllVals();
        long modelId = modelCache.getModelobj().getId();
        String attribute = (String) allVals.get("attribute");
        String attributeVal = (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());

        Set<String> members = functionRefMember.getMembers();
        if (CollectionUtils.isNotEmpty(members)) {
            MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
            Dimension dimension = modelCache.getDimension(dimNumber);
            CustomPropertyValue propertyValue = null;
            // A nested value function is first run through genRefMember. If it reports skip, this
            // result is marked skip and no value is resolved; otherwise the value comes from its
            // handleAttributeValueGenRefMember.
            if (allVals.containsKey("childIsFunByAttributeVal")) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
                FunctionRefMember getAttributeFunctionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
                boolean getAttributeSkip = getAttributeFunctionRefMember.isSkip();
                if (getAttributeSkip) {
                    functionRefMember.setSkip(true);
                } else {
                    propertyValue = childFun.handleAttributeValueGenRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
                }
            } else {
                propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
            }


            if (propertyValue != null) {
                //有属性
                List<Member> propMembers = memberPropCache.getMembersByPropValues(dimension.getId(), viewMap.get(dimension.getNumber()), propertyValue.getId());
                Set<String> propMemNumbers = propMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
                // Example: property members {A,B,C} with an existing filter {B,C,D} leave {B,C};
                // with no filter and members {A,D}, the result would be {A}.
                if (CollectionUtils.isNotEmpty(functionRefMember.getFilterMembers())) {
                    propMemNumbers.retainAll(functionRefMember.getFilterMembers());
                } else {
                    propMemNumbers.retainAll(functionRefMember.getMembers());
                }

                functionRefMember.setFilterMembers(propMemNumbers);
            }
        }
        // Stores back the set read at the start; the narrowing is held only in the filter members.
        functionRefMember.setMembers(members);
    }

    /**
     * Set-based variant used by analyzeRealMember: it removes, in the caller's set, every number
     * whose member lacks the property value and returns that same set. An absent model object or
     * an empty input returns the input unchanged. A value that cannot be resolved returns a new
     * empty set, so nothing passes. The nested value path here has no skip check.
     */
    private Set<String> filterByAttribute(AnalyzeRealMemContext analyzeRealMemContext, Set<String> refMembers) {
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        if (modelCache.getModelobj() == null) {
            return refMembers;
        }

        Map<String, Object> allVals = getAllVals();
        String attribute = (String) allVals.get("attribute");
        String attributeVal = (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());
        String dimNumber = analyzeRealMemContext.getDimNumber();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();

        if (CollectionUtils.isNotEmpty(refMembers)) {
            MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
            Dimension dimension = modelCache.getDimension(dimNumber);
            CustomPropertyValue propertyValue;
            if (allVals.containsKey("childIsFunByAttributeVal")) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
                propertyValue = childFun.handleAttributeValueByAnalyzeRealMember(analyzeRealMemContext);
            } else {
                propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
            }
            if (propertyValue == null) {
                //没有查询到属性值，过滤出来的结果为空
                return Sets.newHashSetWithExpectedSize(16);
            }
            // Example: input {A,B,C} with property members {B,C,E} leaves {B,C} in the set object
            // the caller passed in.
            List<Member> propMembers = memberPropCache.getMembersByPropValues(dimension.getId(), viewMap.get(dimension.getNumber()), propertyValue.getId());
            Set<String> propMemNumbers = propMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            //剔除过滤条件外的成员
            refMembers.retainAll(propMemNumbers);
        }
        return refMembers;
    }


    /**
     * Takes members from the nested function, or resolves the stored member conditions in the view
     * chosen by getDimensionViewId. It then adds the attribute name to the referenced property set
     * before filtering. The dimension given to the filter is always the dimensionlist value, even
     * when the members came from a nested function.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmemberrange");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        } else {
            Dimension dimension = modelCache.getDimension(dimNumber);
            Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
            Long viewIdLong = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> memberNumberStringSet = getMemberNumberSet(modelCache, dimNumber, viewIdLong);
            functionRefMember.setMembers(memberNumberStringSet);
        }
        String attribute = (String) allVals.get("attribute");
        functionRefMember.getRefPropSet().add(attribute);

        //属性筛选
        filterByAttribute(modelCache, dimNumber, functionRefMember, leftMemberScope, viewMap, dimViewMap);
        return functionRefMember;
    }

    /**
     * Decodes the Base64-serialized MemberCondition list and resolves each condition by its number
     * and range index in the given view into member numbers. Conditions whose removeBoolean is
     * TRUE form an exclusion set that is subtracted at the end; a null or FALSE flag counts as
     * inclusion. Example: inclusions yielding {A1,A2,A3} and an exclusion yielding {A2} return
     * {A1,A3}. The range must be numeric text for Integer.parseInt.
     */
    private Set<String> getMemberNumberSet(IModelCacheHelper modelCache, String dimNumber, Long viewIdLong) {
        return LambdaUtils.get(() -> {
            Map<String, Object> allVals = getAllVals();
            String dimMemRangeStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            List<MemberCondition> memberConditionList = SerializationUtils.deSerializeFromBase64(dimMemRangeStr);
            // The left list holds conditions matching the predicate (kept members), and the right
            // list holds the removal conditions.
            Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair
                    = LambdaUtils.getMatchedAndNotMatchedListPair(memberConditionList, item -> !Boolean.TRUE.equals(item.getRemoveBoolean()));
            List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
            Set<String> normalMemberNumberStringSet = normalMemberConditionList.stream()
                    .map(item -> modelCache.getMember(dimNumber, viewIdLong, item.getNumber(), Integer.parseInt(item.getRange()))
                            .stream().map(BaseCache::getNumber).collect(Collectors.toSet()))
                    .flatMap(Collection::stream).collect(Collectors.toSet());
            List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
            if (CollectionUtils.isEmpty(removeMemberConditionList)) {
                return normalMemberNumberStringSet;
            }
            Set<String> removeMemberNumberStringSet = removeMemberConditionList.stream()
                    .map(item -> modelCache.getMember(dimNumber, viewIdLong, item.getNumber(), Integer.parseInt(item.getRange()))
                            .stream().map(BaseCache::getNumber).collect(Collectors.toSet()))
                    .flatMap(Collection::stream).collect(Collectors.toSet());
            normalMemberNumberStringSet.removeAll(removeMemberNumberStringSet);
            return normalMemberNumberStringSet;
        });
    }

    /**
     * Resolves members the same way as genRefMember, but takes the dimension, view map and view
     * number map from the analysis context. The result is narrowed by the set-based attribute
     * filter instead of being stored on a FunctionRefMember.
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        String dimNumber = analyzeRealMemContext.getDimNumber();
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        Map<String, Long> viewNumberMap = analyzeRealMemContext.getViewNumberMap();
        Set<String> refMembers = new HashSet<>(16);
        //维度成员
        Map<String, Object> allVals = getAllVals();
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmemberrange");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            refMembers = childFun.analyzeRealMember(analyzeRealMemContext);
        } else {
            Long viewIdLong = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
            Set<String> memberNumberStringSet = getMemberNumberSet(modelCache, dimNumber, viewIdLong);
            refMembers.addAll(memberNumberStringSet);
        }
        return filterByAttribute(analyzeRealMemContext, refMembers);
    }

    /**
     * Collects the references this function gives the rule: the nested member function's quotes,
     * or one record listing the condition members. It then adds one record for the property if it
     * exists and one for the property value if it resolves. Only the members named in the
     * conditions are quoted, not the members their ranges expand to.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        List<MemberQuoteDao> memberQuoteList = Lists.newLinkedList();
        //维度成员
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmemberrange");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
            if (childQuote != null) {
                memberQuoteList.addAll(childQuote);
            }
        } else {
            String dimmemberrangeString = (String) allVals.get("dimmemberrange");
            List<MemberCondition> memberConditionList = SerializationUtils.deSerializeFromBase64(dimmemberrangeString);

            List<Long> memberIds = Lists.newArrayListWithExpectedSize(memberConditionList.size());

            for (MemberCondition memberCondition : memberConditionList) {
                // Each condition is resolved in its own stored view id, and conditions whose
                // member is not found are left out.
                Member member = dimension.getMember(IDUtils.toLong(memberCondition.getViewId()), memberCondition.getNumber());
                if (member != null) {
                    memberIds.add(member.getId());
                }
            }
            Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
            // An empty map is passed where the other methods pass viewMap. The view id obtained is
            // recorded against every quoted member id.
            Long viewIdLong = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
            MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds, MemberQuoteResourceEnum.BizRule, ruleId);
            for (Long memberId : memberIds) {
                RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewIdLong, memberQuoteDao);
            }
            memberQuoteList.add(memberQuoteDao);
        }

        //属性
        String attribute = (String) allVals.get("attribute");
        //属性值
        String attributeVal = (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());

        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        CustomProperty property = memberPropCache.getProperty(dimNumber, attribute);
        if (property != null) {
            memberQuoteList.add(new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), property.getId(), MemberTypeEnum.ATTRIBUTE, MemberQuoteResourceEnum.BizRule, ruleId));
        }
        CustomPropertyValue propertyValue;
        // A nested value function supplies its value through
        // handleAttributeValueGenFunctionRefQuote, while the literal path looks the value up by
        // dimension, attribute and value text.
        if (allVals.containsKey("childIsFunByAttributeVal")) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
            propertyValue = childFun.handleAttributeValueGenFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
        } else {
            propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
        }
        if (propertyValue != null) {
            memberQuoteList.add(new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), propertyValue.getId(), MemberTypeEnum.ATTRIBUTEVALUE, MemberQuoteResourceEnum.BizRule, ruleId));
        }
        return memberQuoteList;
    }
}
