/*
 * Base rule function holding a function's key, name, business rule id, display text and its
 * parameter map, kept as a compressed string in compFuncInfoStr. Parameters are read through
 * getAllVals, which rebuilds the map from that string through RuleFunctionUtils on each call, and
 * setValue writes the whole map back through setAllVals. Most behaviour methods here are defaults.
 * genNewFunParseStr throws, genFunctionRefQuote and the attribute handlers return null, and
 * genRefMember and analyzeRealMember handle IsChild themselves, while analyzeRealMember hands
 * other names to the class chosen by RuleFunctionFactory. Shared helpers for dataset lookup,
 * OADate conversion and GetName/GetNumber mapping are called by subclasses such as
 * RightRuleFunction.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.DimMemberPojo;
import kd.epm.eb.common.dao.formula.FormulaMemberPojo;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;

public class RuleFunction implements IRuleFunction {

	private static final long serialVersionUID = 6389668260642152001L;
	// 业务规则id 对应eb_rulefunctionsentity.ruleid
	protected long bizRuleId;
	// 函数KEY 对应eb_rulefunctionsentity.functionkey
	protected String functionKey;
	// 展示字符串 对应eb_rulefunctionsentity.functionshowstr
	protected String functionShowStr;
	// 函数名称 对应eb_rulefunctionsentity.functiontype
    protected String functionName;

    public RuleFunction() {
    }

    public RuleFunction(String functionName) {
        this.functionName = functionName;
    }

    /**
     * A null info string is stored as an empty string instead of being compressed.
     */
    public RuleFunction(String functionKey, String functionInfoStr, String functionName) {
        this.functionKey = functionKey;
        this.functionName = functionName;
        if (functionInfoStr == null) {
            compFuncInfoStr = "";
        } else {
            compFuncInfoStr = RuleFunctionUtils.getCompressFunctionInfoStr(functionInfoStr);
        }
    }

    // 函数KEY值
	@Override
	public String getFunctionKey() {
		return functionKey;
	}

	@Override
	public void setFunctionKey(String key) {
		functionKey = key;
	}
    // 函数名
    @Override
    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }
	// 业务规则id
	@Override
	public long getBizRuleId() {
		return bizRuleId;
	}

	@Override
	public void setBizRuleId(long bizRuleId) {
		this.bizRuleId = bizRuleId;
	}
	// 函数展示字符串
	@Override
	public String getFunctionShowStr(){
		// Adds the "@" prefix only when it is missing; a null show string stays null.
		if (functionShowStr == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		if (functionShowStr != null && !functionShowStr.startsWith("@")){
			sb.append("@");
		}
		sb.append(functionShowStr);
		return sb.toString();
	}

	@Override
	public void setFunctionShowStr(String showStr) {
		functionShowStr = showStr;
	}
	@Override
	public String getFunctionInfoStr() {
		// Returns plain JSON of the current parameters, not the compressed form held in
		// compFuncInfoStr.
		return SerializationUtils.toJsonString(getAllVals());
	}
	@Override
	public String genNewFunParseStr() {
		// Subclasses that can be rendered override this; the base class has no parse form.
		throw new IllegalStateException("Unexpected value: " + functionName);
	}

    /**
     * When the result is flagged as covering all members, its members are replaced by every member
     * number of its dimension in the chosen view. The lookup is cached in dimViewMemberMap under
     * "dimension_viewId", for example "Entity_0" when no view is mapped, so each pair is loaded
     * once per map.
     */
    public FunctionRefMember genRefMemberFirst(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap,
                                               Map<String, Set<String>> dimViewMemberMap, Map<Long, Map<String, Long>> dimViewMap) {
        FunctionRefMember functionRefMember = genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        if (functionRefMember.isAllMember()){
            String dimNumber = functionRefMember.getDimNumber();
            Long viewId = viewMap.getOrDefault(dimNumber, 0L);
            Set<String> memberSet = dimViewMemberMap.computeIfAbsent(dimNumber + "_" + viewId, v -> {
                List<Member> members = modelCache.getMembers(viewId, dimNumber);
                return members.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            });
            functionRefMember.setMembers(memberSet);
        }
        return functionRefMember;
    }

    @Override
	public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap,
										  Map<Long, Map<String, Long>> dimViewMap) {
        FunctionRefMember functionRefMember = new FunctionRefMember();
		// Only IsChild is resolved here, from its dimensionlist and dimmember parameters; other
		// names return an empty result.
		if ("IsChild".equals(functionName)) {
			Map<String, Object> allVals = getAllVals();
			String dimNumber = (String) allVals.get("dimensionlist");
			String memNumber = (String) allVals.get("dimmember");
			functionRefMember.setDimNumber(dimNumber);
			functionRefMember.setMembers(Sets.newHashSet(memNumber));
		}

        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
		// Resolves the concrete subclass for this function and delegates to it. A name without a
		// subclass comes back as this object and keeps the current members of the dimension;
		// IsChild keeps only those that are descendants of its member.
		if ("IsChild".equals(functionName)) {
			Map<String, Object> allVals = getAllVals();
			String dimNumber = (String) allVals.get("dimensionlist");
			Set<String> members = new HashSet<>(16);
			// Without current members for the dimension, the result is an empty set.
			Set<String> currMembers = analyzeRealMemContext.getCurrMemberMap().get(dimNumber);
			if (currMembers != null) {
				members.addAll(currMembers);
				// Keeps the current members that also appear in the set getMember returns for
				// dimmember with range ALL_EXCLUDE.
				members.retainAll(analyzeRealMemContext.getModelCache().getMember(dimNumber, analyzeRealMemContext.getViewMap().get(dimNumber),
						(String) allVals.get("dimmember"), RangeEnum.ALL_EXCLUDE.getIndex()).stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
			}
			return members;
		}
		RuleFunction realFunction = RuleFunctionFactory.getRealFunction(this);
		if (realFunction == this) {
			// When the factory returns this same object, the current members of the context's
			// dimension are returned, which may be null.
			return analyzeRealMemContext.getCurrMemberMap().get(analyzeRealMemContext.getDimNumber());
		}
        return realFunction.analyzeRealMember(analyzeRealMemContext);
    }
	@Override
	public DynamicObject toDynamicObj() {
		// Each call draws a new global id, so repeated calls create distinct rows. The raw display
		// text is stored, without the "@" that getFunctionShowStr adds.
		DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("eb_rulefunctionsentity");
		obj.set("id", DB.genGlobalLongId());
		obj.set("functiontype", getFunctionName());
		obj.set("functionkey", getFunctionKey());
		obj.set("functioninfostr", getFunctionInfoStr());
		obj.set("ruleid", getBizRuleId());
		obj.set("functionshowstr", functionShowStr);
		return obj;
	}

	@Override
	public void setAllVals(Map<String, Object> allVals) {
		// Replaces the whole stored string: the map is serialized to JSON and then compressed.
		String functionInfoStr = SerializationUtils.toJsonString(allVals);
		compFuncInfoStr = RuleFunctionUtils.getCompressFunctionInfoStr(functionInfoStr);
	}

	@Override
	public <T> T getValue(String key) {
		// The cast is unchecked; a wrong type only fails where the caller assigns the result.
		return (T) getAllVals().get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		// Read-modify-write: the map is rebuilt, changed, and then stored again in full.
		Map<String, Object> allVals = getAllVals();
		allVals.put(key, value);
		setAllVals(allVals);
	}
	/**
	 * Transient, so it is not part of the serialized form.
	 */
	private transient Map<String, Set<String>> refMembs = null;

	public Map<String, Set<String>> getRefMembs() {
		return refMembs;
	}

	public void setRefMembs(Map<String, Set<String>> refMembs) {
		this.refMembs = refMembs;
	}

	protected String compFuncInfoStr;

	@Override
	public Map<String, Object> getAllVals() {
		return RuleFunctionUtils.getAllVals(compFuncInfoStr);
	}

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
		// Default of null; RightRuleFunction checks for it before adding child quotes.
		return null;
    }

    public CustomPropertyValue handleAttributeValueGenRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                                                Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap){
        return null;
    }
    public CustomPropertyValue handleAttributeValueByAnalyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext){
        return null;
    }

	public CustomPropertyValue handleAttributeValueGenFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
		return null;
	}

    @Override
    public Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap, String viewNumberKey,
                                   Long modelId, Map<String, Long> viewNumberMap) {
        return RuleFunctionUtils.getDimensionViewId(allVals, dimNumber, viewMap, viewNumberKey, modelId, viewNumberMap);
    }

    @Override
    public String getCompFuncInfoStr() {
        return compFuncInfoStr;
    }

    @Override
    public void setCompFuncInfoStr(String compFuncInfoStr) {
        // Stores the given string as is, without compressing it, unlike setAllVals.
        this.compFuncInfoStr = compFuncInfoStr;
    }

    /**
     * Writes each referenced dimension member into dimMemberMap as that dimension's only member,
     * overwriting earlier entries. The dataset id is the passed-in one unless an Account member
     * resolves, and if several do, the last one wins.
     */
    public Long getRefMemberDatasetId(IModelCacheHelper modelCache, FormulaMemberPojo formulaMemberPojo,
                                       Map<String, Set<String>> dimMemberMap, Long datasetId) {
        for (DimMemberPojo refDimMember : formulaMemberPojo.getRefDimMembers()) {
            String refDimNum = refDimMember.getDimNumber();
            String refMemNumber = refDimMember.getNumber();
            if (refDimNum.equals(SysDimensionEnum.Account.getNumber())) {
                Member member = modelCache.getMember(SysDimensionEnum.Account.getNumber(), null, refMemNumber);
                if (member != null) {
                    datasetId = member.getDatasetId();
                }
            }
            dimMemberMap.put(refDimNum, Sets.newHashSet(refMemNumber));
        }
        return datasetId;
    }

    public String getValueStrByDateType(String valueStr) {
        // Only values starting with "/OADate" are converted; any other value, or one where the
        // pattern finds nothing, is returned unchanged.
        if (valueStr.startsWith("/OADate")) {
            // Lookarounds capture the text between "/OADate(" and ")/" lazily. For example,
            // "/OADate(45000)/" yields "45000".
            String rgex = "(?<=\\/OADate\\().*?(?=\\)/)";
            Pattern pattern = Pattern.compile(rgex);
            Matcher matcher = pattern.matcher(valueStr);
            if (matcher.find()) {
                String time = matcher.group();
                // Example: "/OADate(1.5)/" gives 1.5 × 86400000 = 129600000, plus the offset of
                // 1899-12-30 UTC = -2209032000000 ms, truncated to long and formatted in UTC.
                BigDecimal _time = new BigDecimal(time);
                // 乘以86400000 加上 -2209161600000
                _time = _time.multiply(new BigDecimal(86400000)).add(new BigDecimal("-2209161600000"));
                // The day count is scaled by 86400000 and shifted by the constant above, longValue
                // truncates any fraction, and the result is formatted as a UTC date with no time
                // of day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                valueStr = sdf.format(new Date(_time.longValue()));
            }
        }
        return valueStr;
    }

    /**
     * Maps member numbers of a GetName child to names and of a GetNumber child to show numbers,
     * using the dimension's view or 0. Members missing from the cache are dropped.
     */
    public Set<String> getChildFunMemNumSet(IModelCacheHelper modelCache, Map<String, Long> viewMap, RuleFunction childFun,
                                              String childDimNum, Set<String> childMembers) {
        Set<String> childMemNumSet = new HashSet<>(16);
        boolean isGetName = childFun.getFunctionName().equals(RuleFunctionEnum.GetName.getName());
        boolean isGetNumber = childFun.getFunctionName().equals(RuleFunctionEnum.GetNumber.getName());
        if (isGetName || isGetNumber) {

            for (String childMemberNum : childMembers) {
                Member childMember = modelCache.getMember(childDimNum, viewMap.getOrDefault(childDimNum, 0L), childMemberNum);
                if (childMember != null) {
                    if (isGetName) {
                        childMemNumSet.add(childMember.getName());
                    } else if (isGetNumber) {
                        childMemNumSet.add(childMember.getShowNumber());
                    }
                }
            }
        } else {
            // For any other child function, the input set itself is returned rather than a copy.
            childMemNumSet = childMembers;
        }
        return childMemNumSet;
    }
}
