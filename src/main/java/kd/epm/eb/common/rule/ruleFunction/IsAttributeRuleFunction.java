/*
 * Implements a boolean rule function that tests members of one dimension against one custom
 * property value. The settings hold the dimension number, the property number and the value
 * number. getPropMembers turns the property and value into the set of member numbers that carry
 * that value in a given view, and both genRefMember and analyzeRealMember rely on it. Properties
 * and values are looked up through MemberPropCacheService by model id, while dimensions come from
 * the model cache. The quote records cover the property and its value, not individual members.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;

/**
 * 判断当前成员的自定义属性是否为指定的属性值（布尔函数）。
 * 引用范围与实际成员都是维度中带该属性值的成员；当前成员不带该属性值时实际成员为空（结果为假）。
 */
public class IsAttributeRuleFunction extends RuleFunction {

    public IsAttributeRuleFunction(String functionName) {
        super(functionName);
    }

    public IsAttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // 如 @IsAttribute[k](Entity,`Region`,`North`)
        Map<String, Object> allVals = getAllVals();
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        sb.append((String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey()));
        sb.append(',');
        sb.append('`').append((String) allVals.get(FunctionItemEnum.ATTRIBUTE.getKey())).append('`');
        sb.append(',');
        sb.append('`').append((String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey())).append('`');
        sb.append(')');
        return sb.toString();
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        FunctionRefMember functionRefMember = new FunctionRefMember();
        functionRefMember.setDimNumber(dimNumber);
        // The property number is also recorded in refPropSet, so the reference tells which
        // property was used and not only which members matched.
        functionRefMember.getRefPropSet().add((String) allVals.get(FunctionItemEnum.ATTRIBUTE.getKey()));
        // The view id is taken from viewMap by dimension number; a dimension missing from viewMap
        // passes a null view id.
        functionRefMember.setMembers(getPropMembers(modelCache, dimNumber, viewMap.get(dimNumber)));
        return functionRefMember;
    }

    /**
     * 当前成员中带该属性值的成员
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        String dimNumber = (String) getAllVals().get(FunctionItemEnum.DIMENSIONLIST.getKey());
        Set<String> currMembers = analyzeRealMemContext.getCurrMemberMap().get(dimNumber);
        Set<String> members = new HashSet<>(16);
        // The empty set is returned before the property cache is touched when the dimension is
        // absent from the current cell or has no members.
        if (currMembers == null || currMembers.isEmpty()) {
            return members;
        }
        // Copying first leaves the context's set unchanged; retainAll then keeps only current
        // members that carry the value, e.g. current {E01,E02} and value members {E02,E03} give
        // {E02}.
        members.addAll(currMembers);
        members.retainAll(getPropMembers(analyzeRealMemContext.getModelCache(), dimNumber, analyzeRealMemContext.getViewMap().get(dimNumber)));
        return members;
    }

    /**
     * 引用的属性与属性值
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        String attribute = (String) allVals.get(FunctionItemEnum.ATTRIBUTE.getKey());
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        List<MemberQuoteDao> memberQuoteList = Lists.newArrayList();
        // The property and its value are each quoted only when found, so the list holds zero, one
        // or two records; the value is looked up even when the property is missing.
        CustomProperty property = memberPropCache.getProperty(dimNumber, attribute);
        if (property != null) {
            memberQuoteList.add(new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), property.getId(), MemberTypeEnum.ATTRIBUTE, MemberQuoteResourceEnum.BizRule, ruleId));
        }
        CustomPropertyValue propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey()));
        if (propertyValue != null) {
            memberQuoteList.add(new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), propertyValue.getId(), MemberTypeEnum.ATTRIBUTEVALUE, MemberQuoteResourceEnum.BizRule, ruleId));
        }
        return memberQuoteList;
    }

    /**
     * 视图中带指定属性值的成员编码；属性值不存在时为空
     */
    private Set<String> getPropMembers(IModelCacheHelper modelCache, String dimNumber, Long viewId) {
        Set<String> members = new HashSet<>(16);
        // Without a model object there is no model id for MemberPropCacheService, so an empty set
        // is returned.
        if (modelCache.getModelobj() == null) {
            return members;
        }
        Map<String, Object> allVals = getAllVals();
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        CustomPropertyValue propertyValue = memberPropCache.getPropertyValue(dimNumber, (String) allVals.get(FunctionItemEnum.ATTRIBUTE.getKey()),
                (String) allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey()));
        // A property or value number that does not resolve leaves the set empty, so
        // analyzeRealMember then returns empty for every cell.
        if (propertyValue != null) {
            Dimension dimension = modelCache.getDimension(dimNumber);
            // Cached members are mapped to their numbers through BaseCache::getNumber, and
            // collecting into a set removes duplicates.
            members.addAll(memberPropCache.getMembersByPropValues(dimension.getId(), viewId, propertyValue.getId()).stream()
                    .map(BaseCache::getNumber).collect(Collectors.toSet()));
        }
        return members;
    }
}
