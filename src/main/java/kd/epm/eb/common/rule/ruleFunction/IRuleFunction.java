/*
 * Declares the contract each business-rule function implements: identity and display accessors, a
 * key-value store of settings, and four operations that render parse text, compute the static
 * member reference, resolve members for a cell, and produce member-quote records. GetNumber,
 * IsAttribute and YearValue call these same operations on nested functions rebuilt from JSON.
 * Every implementation must be Serializable.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;

/**
 * 业务规则函数
 */
public interface IRuleFunction extends Serializable {

    String getFunctionKey();

    void setFunctionKey(String key);

    String getFunctionName();

    long getBizRuleId();

    void setBizRuleId(long bizRuleId);

    String getFunctionShowStr();

    void setFunctionShowStr(String showStr);

    String getFunctionInfoStr();

    /**
     * 函数的解析文本，如 @Parent[key](Entity,`E01`)
     */
    String genNewFunParseStr();

    /**
     * 函数静态引用的成员范围
     */
    FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap,
                                   Map<Long, Map<String, Long>> dimViewMap);

    /**
     * 当前单元格下函数实际得到的成员
     */
    Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext);

    DynamicObject toDynamicObj();

    void setAllVals(Map<String, Object> allVals);

    <T> T getValue(String key);

    void setValue(String key, Object value);

    Map<String, Object> getAllVals();

    /**
     * 函数引用的成员、属性、属性值记录
     */
    List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap);

    /**
     * Resolves the view id used to look up a dimension's members; the callers here pass an empty
     * viewMap, the key allvals_view_number and the per-dimension view-number map.
     */
    Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap, String viewNumberKey,
                            Long modelId, Map<String, Long> viewNumberMap);

    String getCompFuncInfoStr();

    void setCompFuncInfoStr(String compFuncInfoStr);
}
