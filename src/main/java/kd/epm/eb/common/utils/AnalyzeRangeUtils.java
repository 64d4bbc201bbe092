/*
 * Resolves member range conditions for a dimension into the set of member numbers they select.
 * Each path splits the conditions into two kinds. Plain member conditions are expanded by range
 * through the model cache or RangeServiceHelper, and property conditions are expanded to the
 * members that carry a property value. The two results are then joined by union or by
 * intersection. analyzeMemberConditionToMember runs the kept conditions and the removal-flagged
 * conditions through getMemberList and subtracts the second set from the first. getMemberList also
 * resolves dimension variables to real members and memoizes each variable's expanded range in the
 * caller's leftMemberCache map.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.cache.AbstractCacheService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.RangeServiceHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.pojo.CustomAttributeRelationTypeEnum;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.var.ReportVarUtil;
import kd.epm.eb.common.var.TemplateVarCommonUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AnalyzeRangeUtils {
    /**
     * Works on dao.formula conditions. It reads the view from the first condition and drops
     * removal-flagged conditions instead of subtracting their members. It expands plain conditions
     * through modelCache.getMember and property values through MemberPropCache, then joins the two
     * as examinePropRelation selects.
     */
    public static Set<String> analyzeMemberConditionToMember2(String dimNumber, List<MemberCondition> memberList, String examinePropRelation,
                                                             IModelCacheHelper modelCache, MemberPropCache memberPropCache,
                                                             Map<String, Map<String, Set<String>>> varValues, boolean onlyLeaf) {
        // Defaults to 0 when the list is empty or when the first condition carries no view id.
        Long viewId = 0L;
        if (!memberList.isEmpty()) {
            String viewStr = memberList.get(0).getViewId();
            if (StringUtils.isNotEmpty(viewStr)) {
                // Long.parseLong throws NumberFormatException if the view string is not numeric.
                viewId = Long.parseLong(viewStr);
            }
        }
        // Filtering happens after the view is read, so a removal-flagged first condition still
        // decides the view for every other condition.
        memberList = memberList.stream().filter(e -> !Boolean.TRUE.equals(e.getRemoveBoolean())).collect(Collectors.toList());
        List<MemberCondition> realMemberList = memberList.stream().filter(e -> !e.isProp()).collect(Collectors.toList());
        List<MemberCondition> propValueList = memberList.stream().filter(MemberCondition::isProp).collect(Collectors.toList());
        List<Member> members = new LinkedList<>();
        for (MemberCondition memberCondition : realMemberList) {
            // Integer.parseInt on the range throws for a null or non-numeric range.
            List<Member> currentRangeMembers = modelCache.getMember(dimNumber, viewId, memberCondition.getNumber(), Integer.parseInt(memberCondition.getRange()));
            members.addAll(currentRangeMembers);
        }
        List<Member> propMembers = new ArrayList<>(10);
        if (CollectionUtils.isNotEmpty(propValueList)) {
            for (MemberCondition prop : propValueList) {
                CustomPropertyValue customPropertyValue = MemberPropCache.getCustomPropertyValue(memberPropCache, dimNumber, prop.getLongnumber());
                List<Member> propMemberList = MemberPropCache.getMembersByPropValues(modelCache, memberPropCache, viewId, customPropertyValue);
                propMembers.addAll(propMemberList);
            }
        }
        // Intersection applies only when both kinds of condition exist. With property conditions
        // alone, members is still empty and becomes the property members. With plain conditions
        // alone, propMembers is empty and adding it changes nothing.
        if (!realMemberList.isEmpty() && !propValueList.isEmpty()) {
            if ("intersection".equals(examinePropRelation)) {
                Set<String> propSet = propMembers.stream().map(e -> e.getNumber()).collect(Collectors.toSet());
                // For example, members A, B and C with property members B and D leave only B,
                // since matching is by member number.
                members =  members.stream().filter(e -> propSet.contains(e.getNumber())).collect(Collectors.toList());
            } else {
                // Any other value of examinePropRelation, including null, gives a union of the two
                // lists.
                members.addAll(propMembers);
            }
        } else {
            members.addAll(propMembers);
        }
        // The leaf filter runs after the join, so it also removes non-leaf members that came from
        // property values.
        if (onlyLeaf) {
            members = members.stream().filter(Member::isLeaf).collect(Collectors.toList());
        }
        // Collecting to a Set removes members reached by more than one condition.
        return members.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
    }
    /**
     * 根据范围规则计算出符合条件的成员，返回正常成员结果去除排除规则成员后的结果
     * @param dimensionNumberString 维度编码
     * @param viewIdLong 视图ID
     * @param memberConditionList 设置成员范围规则列表
     * @param modelCacheHelper 模型缓存
     * @param memberPropCache 维度特性属性缓存
     * @param varValues 方案报表变量map
     * @param varList 报表所有变量
     * @param onlyLeaf 是否计算仅叶子节点
     * @param customAttributeRelationTypeEnum 成员与特性关系选项
     * @param leftMemberCache 计算方案范围缓存
     * @param storeSrcRange 是否存储源头范围
     * @return 过滤后符合条件的维度成员set
     */
    public static Set<String> analyzeMemberConditionToMember(String dimensionNumberString,
                                                            Long viewIdLong,
                                                            List<kd.epm.eb.common.f7.MemberCondition> memberConditionList,
                                                            IModelCacheHelper modelCacheHelper,
                                                            MemberPropCache memberPropCache,
                                                            Map<String, Map<String, Set<String>>> varValues,
                                                            DynamicObjectCollection varList,
                                                            boolean onlyLeaf,
                                                            CustomAttributeRelationTypeEnum customAttributeRelationTypeEnum,
                                                            Map<String, Set<String>> leftMemberCache,
                                                            boolean storeSrcRange) {
        // 过滤出正常成员结果+公式和排除规则结果
        Pair<List<kd.epm.eb.common.f7.MemberCondition>, List<kd.epm.eb.common.f7.MemberCondition>> matchedAndNotMatchedListPair
                = LambdaUtils.getMatchedAndNotMatchedListPair(memberConditionList, item -> !Boolean.TRUE.equals(item.getRemoveBoolean()));
        // 计算出正常成员结果+公式结果
        Set<String> memberNumberStringSet = LambdaUtils.get(() -> getMemberList(customAttributeRelationTypeEnum, matchedAndNotMatchedListPair.getLeft(),
                modelCacheHelper, memberPropCache, dimensionNumberString, viewIdLong, varValues, varList, leftMemberCache, onlyLeaf, storeSrcRange));
        // 计算出排除规则成员结果
        Set<String> removeMemberNumberStringSet = LambdaUtils.get(() -> {
            // The right side of the pair holds the conditions whose removal flag is TRUE.
            List<kd.epm.eb.common.f7.MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
            if (CollectionUtils.isEmpty(removeMemberConditionList)) {
                // Null stands for nothing to remove, which leads to the early return of the full
                // kept set.
                return null;
            }
            // Calls the ten-argument overload, which fixes storeSrcRange to true. Removal ranges
            // therefore keep non-leaf members unless onlyLeaf is set, even when the kept ranges
            // were computed leaf-only.
            Set<String> removeMemberList = getMemberList(customAttributeRelationTypeEnum, removeMemberConditionList,
                    modelCacheHelper, memberPropCache, dimensionNumberString, viewIdLong, varValues, varList, leftMemberCache, onlyLeaf);
            if (CollectionUtils.isEmpty(removeMemberList)) {
                return null;
            }
            return removeMemberList;
        });
        // 排除规则执行结果为空
        if (CollectionUtils.isEmpty(removeMemberNumberStringSet)) {
            // Returns the kept set unchanged when there are no removal conditions or when they
            // select no member.
            return memberNumberStringSet;
        }
        // 过滤掉排除规则的结果为正常结果
        return memberNumberStringSet.stream().filter(item -> !removeMemberNumberStringSet.contains(item)).collect(Collectors.toSet());
    }

    /**
     * 根据维度查询表达式信息，返回维度成员集合
     * @param customAttributeRelationTypeEnum 成员与特性关系选项
     * @param memberConditionList f7结果
     * @param modelCacheHelper 模型缓存
     * @param memberPropCache 维度特性属性缓存
     * @param dimensionNumberString 维度编码
     * @param viewIdLong 视图ID
     * @param varValues 方案报表变量map
     * @param varList 报表所有变量
     * @param leftMemberCache 缓存
     * @param onlyLeaf 是否仅叶子成员
     * @param storeSrcRange 是否存储源头范围
     * @return 过滤后符合条件的维度成员set
     */
    public static Set<String> getMemberList(CustomAttributeRelationTypeEnum customAttributeRelationTypeEnum,
                                            List<kd.epm.eb.common.f7.MemberCondition> memberConditionList, IModelCacheHelper modelCacheHelper,
                                            MemberPropCache memberPropCache, String dimensionNumberString, Long viewIdLong,
                                            Map<String, Map<String, Set<String>>> varValues, DynamicObjectCollection varList,
                                            Map<String, Set<String>> leftMemberCache, boolean onlyLeaf, boolean storeSrcRange) {
        // 正常数据
        List<kd.epm.eb.common.f7.MemberCondition> normalMemberConditionList = memberConditionList.stream().filter(e -> !e.isProp()).collect(Collectors.toList());
        // 特性数据
        List<kd.epm.eb.common.f7.MemberCondition> propMemberConditionList = memberConditionList.stream().filter(kd.epm.eb.common.f7.MemberCondition::isProp).collect(Collectors.toList());
        // 正常成员范围
        Set<String> memberList = Sets.newLinkedHashSet();
        // modelId
        Long modelId = modelCacheHelper.getModelobj().getId();
        // dimension
        Dimension dimension = modelCacheHelper.getDimension(dimensionNumberString);
        // config
        AbstractCacheService.RangeConfig config = new AbstractCacheService.RangeConfig();
        // includeCosmic stays true only for plain member ranges. The same config object is
        // switched to false before the property loop, so the member loop must run first.
        config.includeCosmic = true;
        // Leaf-only ranges are requested when onlyLeaf is set or when source ranges are not
        // stored; for example, onlyLeaf false with storeSrcRange false still gives leaf = true.
        config.leaf = onlyLeaf || !storeSrcRange;
        for (kd.epm.eb.common.f7.MemberCondition memberCondition : normalMemberConditionList) {
            String range = memberCondition.getRange();
            // A condition whose number is a variable of this dimension is first resolved to real
            // members; any other condition is expanded directly.
            if (TemplateVarCommonUtil.checkIsVar(memberCondition.getNumber(), dimensionNumberString)) {
                // 校验提示语
                String messageString = ResManager.loadResFormat("规则上设置的“%1”维度变量“%2”没有设置值，请在规则列表-变量赋值中设置。", "RuleService_1", "epm-eb-olap", dimensionNumberString, memberCondition.getNumber());
                // 计算环境 缓存key
                String key = dimensionNumberString + "_" + viewIdLong + "_var_" + memberCondition.getNumber() + "_" + range + "_" + onlyLeaf + "_" + storeSrcRange;
                // The key joins dimension, view, variable number, range and both flags, so a
                // variable is expanded once per distinct combination for as long as the caller
                // keeps leftMemberCache. For example, dimension D, view 7, variable V and range 1
                // with both flags false give D_7_var_V_1_false_false.
                Set<String> varMemSet = leftMemberCache.computeIfAbsent(key, v -> {
                    // 成员编码集合
                    Set<String> varMemberList = Sets.newLinkedHashSet();
                    // 根据维度变量获取真实维度编码
                    Set<String> memberNumberStringSet = ReportVarUtil.getRealDimByVar(modelId, memberCondition.getNumber(), dimensionNumberString, varValues, messageString, varList);
                    // When the variable resolves to one real member, its range set becomes the
                    // result itself instead of being merged into the empty set. With more members,
                    // their ranges are merged.
                    int memSize = memberNumberStringSet.size();
                    for (String memberNumberString : memberNumberStringSet) {
                        // 计算成员范围
                        Set<String> rangeMemSet = RangeServiceHelper.getMemberRange(modelId, dimension.getId(), viewIdLong,
                                memberNumberString, Integer.parseInt(range), config);
                        if (varMemberList.isEmpty() && memSize == 1) {
                            // The value stored in leftMemberCache is then the very set object
                            // returned by getMemberRange.
                            varMemberList = rangeMemSet;
                        } else {
                            varMemberList.addAll(rangeMemSet);
                        }
                    }
                    return varMemberList;
                });
                // Copies the cached set into a new HashSet instead of adding to it, so later
                // addAll calls never change the value held in leftMemberCache. From here on the
                // result is a HashSet, so insertion order is not kept.
                if (memberList.isEmpty()) {
                    memberList = new HashSet<>(varMemSet);
                } else {
                    memberList.addAll(varMemSet);
                }
            } else {
                Set<String> memSet = RangeServiceHelper.getMemberRange(modelId, dimension.getId(), viewIdLong,
                        memberCondition.getNumber(), Integer.parseInt(range), config);
                // Copied for the same reason: later conditions add to memberList and must not
                // alter the set returned by getMemberRange.
                if (memberList.isEmpty()) {
                    memberList = new HashSet<>(memSet);
                } else {
                    memberList.addAll(memSet);
                }
            }
        }
        // 特性成员范围
        Set<String> propMemberSet = Sets.newLinkedHashSet();
        if (CollectionUtils.isNotEmpty(propMemberConditionList)) {
            // Property ranges are requested without includeCosmic, while the leaf flag set above
            // still applies.
            config.includeCosmic = false;
            for (kd.epm.eb.common.f7.MemberCondition propMemberCondition : propMemberConditionList) {
                // Property conditions are looked up by long number rather than by number.
                Set<String> propMemSet = RangeServiceHelper.getPropRange(modelId, dimension.getId(), viewIdLong,
                        propMemberCondition.getLongnumber(), config);
                // The same copy-then-add pattern keeps the helper's returned set unchanged as more
                // property conditions are merged.
                if (propMemberSet.isEmpty()) {
                    propMemberSet = new HashSet<>(propMemSet);
                } else {
                    propMemberSet.addAll(propMemSet);
                }
            }
        }
        // 维度成员与所有维度特性数据关系为:并集
        boolean unionBoolean = customAttributeRelationTypeEnum == null || CustomAttributeRelationTypeEnum.union == customAttributeRelationTypeEnum;
        // A null relation type counts as union.
        if (unionBoolean) {
            if (memberList.isEmpty()) {
                memberList = new HashSet<>(propMemberSet);
            } else {
                memberList.addAll(propMemberSet);
            }
            return memberList;
        }

        // 只有一种范围
        if (normalMemberConditionList.isEmpty()) {
            // For intersection, a side with no conditions is ignored instead of emptying the
            // result. With no plain conditions the property members are returned, and with no
            // property conditions the plain members are returned.
            return propMemberSet;
        }
        if (propMemberConditionList.isEmpty()) {
            return memberList;
        }
        // 成员范围与特性范围取交集
        return memberList.stream().filter(propMemberSet::contains).collect(Collectors.toSet());
    }

    /**
     * onlyLeaf 为真或不保留源头范围时，仅保留叶子成员
     */
    private static Stream<Member> filterLeafMemberStream(boolean onlyLeaf, boolean storeSrcRange, Stream<Member> memberStream) {
        // Applies the same leaf rule as config.leaf in getMemberList, filtering the stream lazily.
        // The stream comes back unfiltered only when onlyLeaf is false and storeSrcRange is true.
        if (onlyLeaf || !storeSrcRange) {
            memberStream = memberStream.filter(Member::isLeaf);
        }
        return memberStream;
    }

    /**
     * 根据维度查询表达式信息，返回维度成员集合
     * @param customAttributeRelationTypeEnum 成员与特性关系选项
     * @param memberConditionList 设置成员范围规则列表
     * @param modelCacheHelper 模型缓存
     * @param memberPropCache 维度特性属性缓存
     * @param dimensionNumberString 维度编码
     * @param viewIdLong 视图ID
     * @param varValues 方案报表变量map
     * @param varList 报表所有变量
     * @param leftMemberCache 缓存
     * @param onlyLeaf 是否仅叶子成员
     * @return 过滤后符合条件的维度成员set
     */
    public static Set<String> getMemberList(CustomAttributeRelationTypeEnum customAttributeRelationTypeEnum,
                                            List<kd.epm.eb.common.f7.MemberCondition> memberConditionList, IModelCacheHelper modelCacheHelper,
                                            MemberPropCache memberPropCache, String dimensionNumberString, Long viewIdLong,
                                            Map<String, Map<String, Set<String>>> varValues, DynamicObjectCollection varList,
                                            Map<String, Set<String>> leftMemberCache, boolean onlyLeaf) {
        // storeSrcRange is fixed to true, so leaf-only expansion depends on onlyLeaf alone and
        // variable cache keys end in _true.
        return getMemberList(customAttributeRelationTypeEnum, memberConditionList, modelCacheHelper,
                memberPropCache, dimensionNumberString, viewIdLong, varValues, varList, leftMemberCache, onlyLeaf, true);
    }
}
