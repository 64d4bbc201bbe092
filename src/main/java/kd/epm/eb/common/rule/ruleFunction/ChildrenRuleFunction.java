/*
 * Implements a rule function that yields the direct children of a set of base members in one
 * dimension. In genRefMember the base members come from a nested rule function or from a
 * comma-separated list of numbers stored under dimmember. Each base member is then expanded with
 * the DIRECTSUB_EXCLUDE range in the view chosen by getDimensionViewId. genRefMember returns the
 * children on a FunctionRefMember, and analyzeRealMember returns them as a set.
 * genFunctionRefQuote records the base members as rule references, not their children.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

public class ChildrenRuleFunction extends RuleFunction {

	private static final long serialVersionUID = 5817021785886275458L;

	public ChildrenRuleFunction(String functionName) {
		super(functionName);
	}

	public ChildrenRuleFunction(String functionKey, String functionInfoStr, String functionName) {
		super(functionKey, functionInfoStr, functionName);
	}

	@Override
	public String genNewFunParseStr() {
		StringBuilder sb = new StringBuilder();
		sb.append('@');
		sb.append(functionName);
		sb.append('[').append(functionKey).append(']').append('(');
		dealChildrenVal(sb);
		sb.append(')');
		return sb.toString();
	}

	private void dealChildrenVal(StringBuilder sb) {
		Map<String, Object> allVals = getAllVals();
		String dimNumber = (String) allVals.get("dimensionlist");
		sb.append(dimNumber);
		sb.append(',');
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String) allVals.get("dimmember");
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			sb.append(childFun.genNewFunParseStr());
		} else {
			sb.append("SimpleMemberSetFun");
		}
	}

	/**
	 * Resolves the base members first, then replaces them with the union of their direct children.
	 * Listed numbers not found in the view are skipped. Example: dimmember "A,B,X" with X missing
	 * gives bases {A,B}; if A has children A1 and A2 and B has none, the result is {A1,A2}.
	 */
	@Override
	public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
			Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
		Map<String, Object> allVals = getAllVals();
		String dimNumber = (String) allVals.get("dimensionlist");

		Dimension dimension = modelCache.getDimension(dimNumber);
		Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());

		FunctionRefMember functionRefMember;
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String) allVals.get("dimmember");
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
		} else {
			Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number",
					modelCache.getModelobj().getId(), viewNumberMap);
			functionRefMember = new FunctionRefMember();
			functionRefMember.setDimNumber(dimNumber);
			Set<String> members = new HashSet<>(16);
			functionRefMember.setMembers(members);
			String memberNumbers = (String) allVals.get("dimmember");
			String[] split = memberNumbers.split(",");
			//添加成员编码
			for (String memberNumber : split) {
				Member member = modelCache.getMember(dimNumber, viewId, memberNumber);
				if (null != member) {
					members.add(member.getNumber());
				}
			}
		}
		Set<String> childMembers = functionRefMember.getMembers();
		//查询直接下级成员
		Set<String> members = Sets.newLinkedHashSet();
		// Computed again here because the nested branch sets no view. The children lookup always
		// uses the dimensionlist dimension and this function's own view settings, even when the
		// bases came from a nested function.
		Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number",
				modelCache.getModelobj().getId(), viewNumberMap);
		for (String childMember : childMembers) {
			List<Member> leafMembers = modelCache.getMember(dimNumber, viewId, childMember,
					RangeEnum.DIRECTSUB_EXCLUDE.getIndex());
			Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
			members.addAll(memNumbers);
		}
		// The base members are replaced rather than kept, so the result holds only the looked-up
		// children.
		functionRefMember.setMembers(members);

		return functionRefMember;
	}

	@Override
	public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
		// Without a nested function, the base members are the current members of this dimension in
		// the context's currMemberMap, not the stored dimmember list. That entry must be present,
		// since the loop below iterates it.
		String dimNumber = analyzeRealMemContext.getDimNumber();
		Map<String, Set<String>> currMemberMap = analyzeRealMemContext.getCurrMemberMap();
		Set<String> memNumber = currMemberMap.get(dimNumber);

		//维度成员
		Map<String, Object> allVals = getAllVals();
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String) allVals.get("dimmember");
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			memNumber = childFun.analyzeRealMember(analyzeRealMemContext);
		}
		//查询直接下级成员
		Set<String> members = Sets.newLinkedHashSet();
		IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
		Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
		Map<String, Long> viewNumberMap = analyzeRealMemContext.getViewNumberMap();
		Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number",
				modelCache.getModelobj().getId(), viewNumberMap);
		for (String childMember : memNumber) {
			List<Member> leafMembers = modelCache.getMember(dimNumber, viewId, childMember,
					RangeEnum.DIRECTSUB_EXCLUDE.getIndex());
			Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
			members.addAll(memNumbers);
		}
		return members;
	}

	/**
	 * A nested function's quotes are returned as they are. Otherwise the listed base members are
	 * resolved in this function's view and quoted in one record, with that view id recorded for
	 * each member id. Children are not quoted.
	 */
	@Override
	public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId,
			Map<Long, Map<String, Long>> dimViewMap) {
		Map<String, Object> allVals = getAllVals();
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String) allVals.get("dimmember");
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
		}
		String dimNumber = (String) allVals.get("dimensionlist");
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		Dimension dimension = modelCache.getDimension(dimNumber);
		String memberNumbers = (String) allVals.get("dimmember");
		String[] split = memberNumbers.split(",");
		List<Long> memberIds = Lists.newArrayListWithExpectedSize(split.length);
		Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
		Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number",
				modelCache.getModelobj().getId(), viewNumberMap);
		for (String memberNumber : split) {
			Member member = dimension.getMember(viewId, memberNumber);
			if (null != member) {
				memberIds.add(member.getId());
			}
		}
		MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds,
				MemberQuoteResourceEnum.BizRule, ruleId);

		for (Long memberId : memberIds) {
			RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewId, memberQuoteDao);
		}

		return Lists.newArrayList(memberQuoteDao);
	}
}
