/*
 * Implements a rule function that joins two string operands. Each operand is a fixed literal, a
 * dimension-group member reference or a nested rule function, stored in the getAllVals map under
 * keys from MemberFunctionParamEnum (first operand) and DimGroup2ParamEnum (second operand). Every
 * method walks both enums in declaration order and handles each key that is present according to
 * its kind. genNewFunParseStr renders the expression text, genRefMember gathers the member numbers
 * the result may reference, analyzeRealMember computes the concrete joined value for one run, and
 * genFunctionRefQuote lists member quote records. Nested operands are rebuilt from JSON by
 * RuleFunctionFactory and handled through the same overridden methods, so operands can recurse to
 * any depth.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.dao.formula.DimMemberPojo;
import kd.epm.eb.common.dao.formula.FormulaMemberPojo;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.DimGroup2ParamEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.MemberFunctionParamEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.JsonUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * String类型的拼接函数
 */
public class ConcatRuleFunction extends RuleFunction {

    public ConcatRuleFunction(String functionName) {
        super(functionName);
    }

    public ConcatRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // Produces text of the form @name[key](first,second); for example, a fixed first operand A
        // and a dimension-group second operand with member key X give @name[key]('A',MBR:[X]).
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        // 处理拼接的两个参数
        dealConcatVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Appends the first operand, a comma, then the second operand. Every key present in the values
     * map is appended in enum order, so if more than one kind is set for one side, their texts run
     * together without a separator.
     */
    private void dealConcatVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();
        for(MemberFunctionParamEnum memberFunctionParamEnum: MemberFunctionParamEnum.values()){
            String paramStr = (String)allVals.get(memberFunctionParamEnum.getMemberKey());
            // Only null is skipped here, so an empty fixed string still renders as two single
            // quotes.
            if(paramStr != null){
                switch (memberFunctionParamEnum){
                    case BTN_DIMGROUP:
                        // Dimension-group values are stored as FormulaMemberPojo JSON, and only
                        // its member key reaches the text.
                        FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(paramStr, FormulaMemberPojo.class);
                        sb.append("MBR:[");
                        sb.append(dimGroupMemberPojo.getMemberKey());
                        sb.append("]");
                        break;
                    case BTN_STRINGFUN:
                        // The nested function's own parse string is inserted inline, which
                        // recurses through any functions nested inside it.
                        RuleFunction childFun = RuleFunctionFactory.fromJsonString(paramStr);
                        sb.append(childFun.genNewFunParseStr());
                        break;
                    case BTN_FIXSTRING:
                        // The literal is wrapped in single quotes exactly as stored.
                        sb.append("'").append(paramStr).append("'");
                        break;
                    default:break;
                }
            }
        }

        // Separator between the two operands; it is written even when one side added nothing,
        // giving text such as @name[key]('A',).
        sb.append(',');

        // Second operand, rendered the same way through the DimGroup2ParamEnum keys.
        for(DimGroup2ParamEnum dimGroup2ParamEnum: DimGroup2ParamEnum.values()){
            String paramStr = (String)allVals.get(dimGroup2ParamEnum.getMemberKey());
            if(paramStr != null){
                switch (dimGroup2ParamEnum){
                    case BTN_DIMGROUP2:
                        FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(paramStr, FormulaMemberPojo.class);
                        sb.append("MBR:[");
                        sb.append(dimGroupMemberPojo.getMemberKey());
                        sb.append("]");
                        break;
                    case BTN_STRINGFUN2:
                        RuleFunction childFun = RuleFunctionFactory.fromJsonString(paramStr);
                        sb.append(childFun.genNewFunParseStr());
                        break;
                    case BTN_FIXSTRING2:
                        sb.append("'").append(paramStr).append("'");
                        break;
                    default:break;
                }
            }
        }
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        // Starts from the base class result, then collects the values each operand can produce and
        // combines them below.
        FunctionRefMember functionRefMember = super.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        Map<String, Object> allVals = getAllVals();
        // Candidate values of the first operand; members2 holds those of the second.
        Set<String> members = new HashSet<>(16);
        for(MemberFunctionParamEnum memberFunctionParamEnum: MemberFunctionParamEnum.values()){
            String funStr = (String)allVals.get(memberFunctionParamEnum.getMemberKey());
            // Unlike genNewFunParseStr, this check skips empty strings as well as null.
            if(!StringUtils.isEmpty(funStr)){
                // 字符串-固定值直接作为引用
                if(memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_FIXSTRING.getMemberKey())){
                    members.add(funStr);
                } else if(memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())){
                    // A dimension-group operand reads cell data, so its values cannot be listed in
                    // advance; the whole result is marked all-member, and the member sets built
                    // here are then not stored.
                    functionRefMember.setAllMember(true);
                } else if(memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey()) && allVals.containsKey("childIsFun")){
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    // 内嵌内容收集，后续收集数据时候统一处理
                    FunctionRefMember childFuncRefMem =  childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
                    // The child's reference result is kept on this result so it can be resolved
                    // later with the data; the second operand's child goes to setOtherFuncRefMem2.
                    functionRefMember.setOtherFuncRefMem(childFuncRefMem);
                    String childDimNum = childFuncRefMem.getDimNumber();
                    Set<String> childMembers = childFuncRefMem.getMembers();
                    if(CollectionUtils.isNotEmpty(childMembers)){
                        // The child's member numbers are mapped through getChildFunMemNumSet,
                        // using the child's dimension number, before they become candidate values.
                        members.addAll(getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMembers));
                    }
                }
            }
        }

        Set<String> members2 = new HashSet<>(16);
        // Second operand, collected the same way into members2 and setOtherFuncRefMem2.
        for(DimGroup2ParamEnum dimGroup2ParamEnum: DimGroup2ParamEnum.values()){
            String funStr = (String)allVals.get(dimGroup2ParamEnum.getMemberKey());
            if(!StringUtils.isEmpty(funStr)){
                if(dimGroup2ParamEnum.getMemberKey().equals(DimGroup2ParamEnum.BTN_FIXSTRING2.getMemberKey())){
                    members2.add(funStr);
                } else if(dimGroup2ParamEnum.getMemberKey().equals(DimGroup2ParamEnum.BTN_DIMGROUP2.getMemberKey())){
                    functionRefMember.setAllMember(true);
                } else if(dimGroup2ParamEnum.getMemberKey().equals(DimGroup2ParamEnum.BTN_STRINGFUN2.getMemberKey()) &&  allVals.containsKey("childIsFun2")){
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    // 内嵌内容收集，后续收集数据时候统一处理
                    FunctionRefMember childFuncRefMem =  childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
                    functionRefMember.setOtherFuncRefMem2(childFuncRefMem);
                    String childDimNum = childFuncRefMem.getDimNumber();
                    Set<String> childMembers = childFuncRefMem.getMembers();
                    if(CollectionUtils.isNotEmpty(childMembers)){
                        members2.addAll(getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMembers));
                    }
                }
            }
        }

        // Any all-member operand skips the combination below, so the member set stays whatever the
        // base call left.
        if(functionRefMember.isAllMember()){
            return functionRefMember;
        }
        // If one side collected no members, the other side's members are stored alone.
        if(members.isEmpty()){
            functionRefMember.setMembers(members2);
        } else if(members2.isEmpty()){
            functionRefMember.setMembers(members);
        } else {
            // When both sides have values, every pair is joined first+second. For example, {A, B}
            // and {1, 2} give {A1, A2, B1, B2}. The set de-duplicates equal joins, so A+BC and
            // AB+C count once.
            Set<String> resultMembers = new HashSet<>(16);
            for(String member:members){
                for(String _member:members2){
                    resultMembers.add(member + _member);
                }
            }
            functionRefMember.setMembers(resultMembers);
        }

        return functionRefMember;
    }

    /**
     * 拆解所有实际运行时的成员信息
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        // Resolves each operand to a single string for the current run and returns at most one
        // joined value.
        Map<String, Object> allVals = getAllVals();
        Set<String> refMembers = new HashSet<>(16);
        // 第一个参数结果

        String memberNum = "";
        // The left-side member of each dimension for this run is used to address the cell that a
        // dimension-group operand reads.
        Map<String, String> leftMemberMap = analyzeRealMemContext.getLeftMemberMap();
        Long currDataSetId = analyzeRealMemContext.getCurrDataSetId();
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        for(MemberFunctionParamEnum memberFunctionParamEnum: MemberFunctionParamEnum.values()){
            String funStr = (String)allVals.get(memberFunctionParamEnum.getMemberKey());
            if(!StringUtils.isEmpty(funStr)){
                // 字符串-固定值直接作为引用
                if(memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_FIXSTRING.getMemberKey())){
                    // If several first-operand keys are present, later ones in enum order
                    // overwrite memberNum.
                    memberNum = funStr;
                } else if(memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())){
                    FormulaMemberPojo formulaMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                    // Each single left member is wrapped in a one-element set because the dataset
                    // lookup and the query take dimension-to-set maps.
                    Map<String, Set<String>> dimMemberMap = new HashMap<>(16);
                    leftMemberMap.forEach((dim, mem) -> {
                        dimMemberMap.put(dim, Sets.newHashSet(mem));
                    });
                    // The dataset to read is chosen from the referenced member, the dimension map
                    // and the current dataset id.
                    Long datasetId = getRefMemberDatasetId(modelCache, formulaMemberPojo, dimMemberMap, currDataSetId);
                    List<BGCell> bgCells = RuleFunctionUtils.queryList(modelCache, datasetId, dimMemberMap);
                    if(CollectionUtils.isNotEmpty(bgCells)){
                        // Only the first returned cell is used, and its value is turned into text
                        // by getValueStrByDateType; if no cell comes back, the operand stays
                        // empty.
                        Object value = bgCells.get(0).getValue();
                        memberNum = getValueStrByDateType(value.toString());
                    }
                } else if(memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey()) && allVals.containsKey("childIsFun")){
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    Map<String, Object> allValues = childFun.getAllVals();
                    // The child's dimension number is read from the child's own values under the
                    // DIMENSIONLIST key and is needed to map its members.
                    String childDimNum = (String)allValues.get(FunctionItemEnum.DIMENSIONLIST.getKey());
                    // The child is resolved with the same context, so it sees the same left
                    // members, current members and model cache.
                    Set<String> childMemberNumSet = childFun.analyzeRealMember(analyzeRealMemContext);
                    if(CollectionUtils.isNotEmpty(childMemberNumSet)){
                        Set<String> childFunMemNumSet = getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMemberNumSet);
                        if(CollectionUtils.isNotEmpty(childFunMemNumSet)){
                            // Only one value is taken from the mapped set: whichever its iterator
                            // yields first.
                            memberNum = childFunMemNumSet.iterator().next();
                        }
                    }
                }
            }
        }

        // Second operand, resolved the same way into memberNum2.
        String memberNum2 = "";
        for(DimGroup2ParamEnum dimGroup2ParamEnum: DimGroup2ParamEnum.values()){
            String funStr = (String)allVals.get(dimGroup2ParamEnum.getMemberKey());
            if(!StringUtils.isEmpty(funStr)){
                // 字符串-固定值直接作为引用
                if(dimGroup2ParamEnum.getMemberKey().equals(DimGroup2ParamEnum.BTN_FIXSTRING2.getMemberKey())){
                    memberNum2 = funStr;
                } else if(dimGroup2ParamEnum.getMemberKey().equals(DimGroup2ParamEnum.BTN_DIMGROUP2.getMemberKey())){
                    FormulaMemberPojo formulaMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                    Map<String, Set<String>> dimMemberMap = new HashMap<>(16);
                    leftMemberMap.forEach((dim, mem) -> {
                        dimMemberMap.put(dim, Sets.newHashSet(mem));
                    });
                    Long datasetId = getRefMemberDatasetId(modelCache, formulaMemberPojo, dimMemberMap, currDataSetId);
                    List<BGCell> bgCells = RuleFunctionUtils.queryList(modelCache, datasetId, dimMemberMap);
                    if(CollectionUtils.isNotEmpty(bgCells)){
                        Object value = bgCells.get(0).getValue();
                        memberNum2 = getValueStrByDateType(value.toString());
                    }
                } else if(dimGroup2ParamEnum.getMemberKey().equals(DimGroup2ParamEnum.BTN_STRINGFUN2.getMemberKey()) && allVals.containsKey("childIsFun2")){
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    Map<String, Object> allValues = childFun.getAllVals();
                    String childDimNum = (String)allValues.get(FunctionItemEnum.DIMENSIONLIST.getKey());
                    Set<String> childMemberNumSet = childFun.analyzeRealMember(analyzeRealMemContext);
                    if(CollectionUtils.isNotEmpty(childMemberNumSet)){
                        Set<String> childFunMemNumSet = getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMemberNumSet);
                        if(CollectionUtils.isNotEmpty(childFunMemNumSet)){
                            memberNum2 = childFunMemNumSet.iterator().next();
                        }
                    }
                }
            }
        }

        // If neither side resolves, the set stays empty rather than holding an empty string.
        if(StringUtils.isEmpty(memberNum) && StringUtils.isEmpty(memberNum2)){
            return refMembers;
        } else if(StringUtils.isEmpty(memberNum)){
            refMembers.add(memberNum2);
        } else if(StringUtils.isEmpty(memberNum2)){
            refMembers.add(memberNum);
        } else {
            // Both sides resolved: A and 1 give {A1}.
            refMembers.add(memberNum + memberNum2);
        }
        return refMembers;
    }
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        // Builds quote records for the dimension members this rule references; fixed strings
        // reference no member and add no record.
        Map<String, Object> allVals = getAllVals();
        // The model cache resolves each referenced dimension number to the dimension id stored in
        // the record.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<MemberQuoteDao> memberQuoteDaoList = Lists.newArrayListWithExpectedSize(16);
        for(MemberFunctionParamEnum memberFunctionParamEnum: MemberFunctionParamEnum.values()){
            String funStr = (String)allVals.get(memberFunctionParamEnum.getMemberKey());
            if(!StringUtils.isEmpty(funStr)){
                if(memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())){
                    FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                    List<DimMemberPojo> refDimMembers = dimGroupMemberPojo.getRefDimMembers();
                    // Creates one BizRule quote record per referenced dimension member for this
                    // rule, with the member's view id attached through putMemberQuoteViewMap.
                    for(DimMemberPojo refDimMember: refDimMembers){
                        Dimension dimension = modelCache.getDimension(refDimMember.getDimNumber());
                        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), refDimMember.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
                        RuleFunctionUtils.putMemberQuoteViewMap(refDimMember.getId(), refDimMember.getViewId(), memberQuoteDao);
                        memberQuoteDaoList.add(memberQuoteDao);
                    }
                } else if(memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey())){
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
                    if(childQuote != null) {
                        memberQuoteDaoList.addAll(childQuote);
                    }
                }
            }
        }

        // Second operand, quoted the same way through the DimGroup2ParamEnum keys.
        for(DimGroup2ParamEnum dimGroup2ParamEnum: DimGroup2ParamEnum.values()){
            String funStr = (String)allVals.get(dimGroup2ParamEnum.getMemberKey());
            if(!StringUtils.isEmpty(funStr)){
                if(dimGroup2ParamEnum.getMemberKey().equals(DimGroup2ParamEnum.BTN_DIMGROUP2.getMemberKey())){
                    FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                    List<DimMemberPojo> refDimMembers = dimGroupMemberPojo.getRefDimMembers();
                    for(DimMemberPojo refDimMember: refDimMembers){
                        Dimension dimension = modelCache.getDimension(refDimMember.getDimNumber());
                        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), refDimMember.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
                        RuleFunctionUtils.putMemberQuoteViewMap(refDimMember.getId(), refDimMember.getViewId(), memberQuoteDao);
                        memberQuoteDaoList.add(memberQuoteDao);
                    }
                } else if(dimGroup2ParamEnum.getMemberKey().equals(DimGroup2ParamEnum.BTN_STRINGFUN2.getMemberKey())){
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
                    if(childQuote != null) {
                        memberQuoteDaoList.addAll(childQuote);
                    }
                }
            }
        }
        return memberQuoteDaoList;
    }
}
