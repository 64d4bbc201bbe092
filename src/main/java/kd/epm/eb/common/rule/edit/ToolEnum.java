/*
 * Defines the rule editor's toolbar as a tree of enum constants, where each constant's parent
 * points at its group and the top-level groups have no parent. getToolsByParentKey walks the tree
 * one level at a time, and getToolEnumByKey maps a stored code back to its constant. The static
 * predicates are fixed lists that decide how a chosen function is handled. All of them compare
 * constants by identity, except the three that take a function code and compare strings. A
 * constant's visable flag affects only getToolsByParentKey.
 */
package kd.epm.eb.common.rule.edit;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.epm.eb.common.enums.MultiLangEnumBridge;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionTypeEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.EnumUtils;

/**
 * @Description 工具栏事件类型Enum
 */
public enum ToolEnum {

    // 顺序决定工具栏中的显示顺序
    COMPUTE("comppute", new MultiLangEnumBridge("计算符号","ToolEnum_0","epm-eb-formplugin")),
    /**
     * Each arithmetic child of COMPUTE carries a showStr equal to its own symbol, so the symbol
     * and the text it supplies are the same.
     */
    ADD("add", new MultiLangEnumBridge("+", "", ""), COMPUTE, "+"),
    SUB("sub", new MultiLangEnumBridge("-", "", ""), COMPUTE, "-"),
    MUL("mul", new MultiLangEnumBridge("*", "", ""), COMPUTE, "*"),
    DIV("div", new MultiLangEnumBridge("/", "", ""), COMPUTE, "/"),
    LBRA("lbra", new MultiLangEnumBridge("(", "", ""), COMPUTE, "("),
    RBRA("rbra", new MultiLangEnumBridge(")", "", ""), COMPUTE, ")"),

    LOGIC("logic", new MultiLangEnumBridge("逻辑符号","ToolEnum_1","epm-eb-formplugin")),
    /**
     * The logic templates keep blank argument slots separated by commas. IF supplies three slots
     * and AND and OR supply two.
     */
    IF("if", new MultiLangEnumBridge("IF", "", ""), LOGIC, "IF( , , )"),
    AND("and", new MultiLangEnumBridge("AND", "", ""), LOGIC, "AND( , )"),
    OR("or", new MultiLangEnumBridge("OR", "", ""), LOGIC, "OR( , )"),
    BIG("big", new MultiLangEnumBridge(">", "", ""), LOGIC, ">"),
    SMALL("small", new MultiLangEnumBridge("<", "", ""), LOGIC, "<"),
    EQUAL("equal", new MultiLangEnumBridge("=", "", ""), LOGIC, "="),
    BEQUAL("bequal", new MultiLangEnumBridge(">=", "", ""), LOGIC, ">="),
    SEQUAL("sequal", new MultiLangEnumBridge("<=", "", ""), LOGIC, "<="),
    NEQUAL("nequal", new MultiLangEnumBridge("<>", "", ""), LOGIC, "<>"),


    /**
     * ALL is a top-level node with no parent, so getToolsByParentKey returns it for an empty key.
     * Its code comes from RuleFunctionTypeEnum, which ties this group to that enum's keys.
     */
    ALL(RuleFunctionTypeEnum.All.getKey(), new MultiLangEnumBridge("函数","ToolEnum_2","epm-eb-formplugin")),
    // 关系函数类型
    Relation(RuleFunctionTypeEnum.Relation.getKey(), new MultiLangEnumBridge("关系函数","RuleFunctionTypeEnum_7","epm-eb-common"), ALL),
    //其他函数类型
    MATH(RuleFunctionTypeEnum.Meth.getKey(), new MultiLangEnumBridge("数学函数","RuleFunctionTypeEnum_3","epm-eb-common"), ALL),
    STRING_FUN(RuleFunctionTypeEnum.String.getKey(), new MultiLangEnumBridge("字符函数","RuleFunctionTypeEnum_8","epm-eb-common"), ALL),
    BOOL(RuleFunctionTypeEnum.Bool.getKey(), new MultiLangEnumBridge("布尔函数","RuleFunctionTypeEnum_2","epm-eb-common"), ALL),
    /**
     * DateFun and YearValueFun are built hidden, so getToolsByParentKey("All"-level listing)
     * leaves them out even though they have children.
     */
    DateFun("DateFun", new MultiLangEnumBridge("日期函数","RuleFunctionTypeEnum_5","epm-eb-common"), ALL, true),
    YearValueFun("YearValueFun", new MultiLangEnumBridge("年取值函数","RuleFunctionTypeEnum_6","epm-eb-common"), ALL, true),
    FINANCE(RuleFunctionTypeEnum.Finance.getKey(), new MultiLangEnumBridge("财务函数","RuleFunctionTypeEnum_1","epm-eb-common"), ALL),
    //关系函数
    Attribute(RuleFunctionEnum.Attribute.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Attribute.getName(), "", ""), Relation),
    GetAttribute(RuleFunctionEnum.GetAttribute.getName(), new MultiLangEnumBridge(RuleFunctionEnum.GetAttribute.getName(), "", ""), Relation),
    List(RuleFunctionEnum.List.getName(), new MultiLangEnumBridge(RuleFunctionEnum.List.getName(), "", ""), Relation),
    Ancestor(RuleFunctionEnum.Ancestor.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Ancestor.getName(), "", ""), Relation),
    Children(RuleFunctionEnum.Children.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Children.getName(), "", ""), Relation),
    Relative(RuleFunctionEnum.Relative.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Relative.getName(), "", ""), Relation),
    Sibling(RuleFunctionEnum.Sibling.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Sibling.getName(), "", ""), Relation),
    Parent(RuleFunctionEnum.Parent.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Parent.getName(), "", ""), Relation),
    CurrMBR(RuleFunctionEnum.CurrMBR.getName(), new MultiLangEnumBridge(RuleFunctionEnum.CurrMBR.getName(), "", ""), Relation),
    Member(RuleFunctionEnum.Member.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Member.getName(), "", ""), Relation),
    XRange(RuleFunctionEnum.XRange.getName(), new MultiLangEnumBridge(RuleFunctionEnum.XRange.getName(), "", ""), Relation),
    Prior(RuleFunctionEnum.Prior.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Prior.getName(), "", ""), Relation),
    /**
     * IsChild and IsAttribute come from RuleFunctionEnum like the relation functions, but their
     * parent is BOOL, so they appear under the boolean group.
     */
    IsChild(RuleFunctionEnum.IsChild.getName(), new MultiLangEnumBridge(RuleFunctionEnum.IsChild.getName(), "", ""),  BOOL),
    IsAttribute(RuleFunctionEnum.IsAttribute.getName(), new MultiLangEnumBridge(RuleFunctionEnum.IsAttribute.getName(), "", ""),  BOOL),

    //其他函数类型
    Count(RuleFunctionEnum.Count.getName(), new MultiLangEnumBridge(RuleFunctionEnum.Count.getName(), "", ""), MATH),
    /**
     * ROUND's code is lowercase "round" while its label is "Round". getToolEnumByKey compares
     * codes case-sensitively, so only "round" finds it.
     */
    ROUND("round", new MultiLangEnumBridge("Round", "", ""), MATH, "@Round( , )"),
    SumRange("SumRange", new MultiLangEnumBridge("SumRange", "", ""), MATH, "@SumRange( , )"),
    ABS("ABS", new MultiLangEnumBridge("ABS", "", ""), MATH, "@ABS( )"),
    AVGRange("AVGRange", new MultiLangEnumBridge("AVGRange", "", ""), MATH, "@AVGRange( , )"),
    AVGRangeS("AVGRangeS", new MultiLangEnumBridge("AVGRangeS", "", ""), MATH, "@AVGRangeS( , )"),
    Max("Max", new MultiLangEnumBridge("Max", "", ""), MATH, "@Max( , )"),
    MaxRange("MaxRange", new MultiLangEnumBridge("MaxRange", "", ""), MATH, "@MaxRange( , )"),
    Min("Min", new MultiLangEnumBridge("Min", "", ""), MATH, "@Min( , )"),
    MinRange("MinRange", new MultiLangEnumBridge("MinRange", "", ""), MATH, "@MinRange( , )"),
    /**
     * PeriodShift is hidden from getToolsByParentKey, yet isShowInPage still returns true for it.
     */
    PeriodShift("PeriodShift", new MultiLangEnumBridge("PeriodShift", "", ""), MATH, "@PeriodShift( , )", true),
    //财务函数
    IRR("IRR", new MultiLangEnumBridge("IRR", "", ""), FINANCE, "@IRR( , ,10%)"),
    NPV("NPV", new MultiLangEnumBridge("NPV", "", ""), FINANCE, "@NPV( , , )"),

    /**
     * YearValue hangs under the hidden YearValueFun group. It can be reached only by asking for
     * that group's code directly.
     */
    YearValue("YearValue", new MultiLangEnumBridge("YearValue", "", ""), YearValueFun),

    /**
     * The Recognition functions have no showStr, so getShowStr returns null for them.
     */
    RecognitionP("RecognitionP", new MultiLangEnumBridge("RecognitionP", "", ""), FINANCE),
    RecognitionPC("RecognitionPC", new MultiLangEnumBridge("RecognitionPC", "", ""), FINANCE),
    RecognitionSP("RecognitionSP", new MultiLangEnumBridge("RecognitionSP", "", ""), FINANCE),
    Date("Date", new MultiLangEnumBridge("Date", "", ""), DateFun),
    /**
     * DateDif, Year and Month are hidden under DateFun, so getToolsByParentKey("DateFun") returns
     * only Date.
     */
    DateDif("DateDif", new MultiLangEnumBridge("DateDif", "", ""), DateFun, "@DateDif( , , 'D')", true),
    Year("Year", new MultiLangEnumBridge("Year", "", ""), DateFun, "@Year( )", true),
    Month("Month", new MultiLangEnumBridge("Month", "", ""), DateFun, "@Month( )", true),
    GetNumber("GetNumber", new MultiLangEnumBridge("GetNumber", "", ""), STRING_FUN),
    GetName("GetName", new MultiLangEnumBridge("GetName", "", ""), STRING_FUN),
    Left("Left", new MultiLangEnumBridge("Left", "", ""), STRING_FUN),
    Right("Right", new MultiLangEnumBridge("Right", "", ""), STRING_FUN),
    Concat("Concat", new MultiLangEnumBridge("Concat", "", ""), STRING_FUN);

    /**
     * The code is the key used by getToolEnumByKey and getToolsByParentKey. These lookups compare
     * it with String.equals.
     */
    private String code;
    private MultiLangEnumBridge name;
    /**
     * The parent is null only for COMPUTE, LOGIC and ALL, which marks them as the top-level nodes.
     */
    private ToolEnum parent;
    /**
     * The showStr stays null unless a constructor that takes it is used.
     */
    private String showStr;
    /**
     * The visable flag defaults to true, and only the two constructors that take it can hide a
     * constant.
     */
    private boolean visable = true;

    /**
     * The constructor overloads differ only in which of parent, showStr and visable they set. The
     * fields they skip keep null or true.
     */
    private ToolEnum(String code, MultiLangEnumBridge name){
        this.code = code;
        this.name = name;
    }

    private ToolEnum(String code, MultiLangEnumBridge name, ToolEnum parent) {
        this.code = code;
        this.name = name;
        this.parent = parent;
    }

    private ToolEnum(String code, MultiLangEnumBridge name, ToolEnum parent, boolean visable) {
        this.code = code;
        this.name = name;
        this.parent = parent;
        this.visable = visable;
    }

    private ToolEnum(String code, MultiLangEnumBridge name, ToolEnum parent, String showStr) {
        this.code = code;
        this.name = name;
        this.parent = parent;
        this.showStr = showStr;
    }

    private ToolEnum(String code, MultiLangEnumBridge name, ToolEnum parent, String showStr, boolean visable) {
        this.code = code;
        this.name = name;
        this.parent = parent;
        this.showStr = showStr;
        this.visable = visable;
    }

    public String getCode() {
        return code;
    }

    /**
     * The label is resolved through the bridge on every call rather than cached.
     */
    public String getName() {
        return name.loadKDString();
    }

    public ToolEnum getParent() {
        return parent;
    }

    public String getShowStr() {
        return showStr;
    }

    /**
     * Scans in declaration order and returns the first constant whose code equals the key, or null
     * when none matches. If two codes were equal, the earlier constant would always win.
     */
    public static ToolEnum getToolEnumByKey(String key) {
        ToolEnum toolEnum = null;
        for (ToolEnum tool : ToolEnum.values()) {
            // The call is tool.code.equals(key), so a null key gives false on each pass and the
            // method returns null.
            if (tool.code.equals(key)) {
                toolEnum = tool;
                break;
            }
        }
        return toolEnum;
    }

    // 父节点编码为空时返回顶层节点，否则返回该父节点下的可见子节点
    public static List<ToolEnum> getToolsByParentKey(String parentKey) {
        // The initial capacity of 16 is only a size hint. The list still grows past it if needed.
        List<ToolEnum> tools = new ArrayList<ToolEnum>(16);
        for (ToolEnum tool : ToolEnum.values()) {
            // The emptiness check runs on every pass, so each pass chooses between the top-level
            // branch and the child branch.
            if (StringUtils.isEmpty(parentKey)) {
                if (tool.parent == null) {
                    if (tool.visable) {
                        tools.add(tool);
                    }
                }
            } else if (tool.parent != null && tool.parent.getCode().equals(parentKey)) {
                if (tool.visable) {
                    tools.add(tool);
                }
            }
        }
        // An unknown key returns an empty list, not null.
        return tools;
    }

    /**
     * Returns true for the range math functions plus List, IRR, NPV and Date. A null argument
     * returns false.
     */
    public static boolean rangeFunctionBoolean(ToolEnum parentToolEnum) {
        if(Objects.isNull(parentToolEnum)){
            return false;
        }
        // The list is rebuilt on every call. Adding a constant here changes which functions count
        // as range functions.
        List<ToolEnum> functions = Lists.newArrayList(SumRange, List, AVGRange, AVGRangeS, MaxRange, MinRange,IRR,NPV,Date);
        return functions.contains(parentToolEnum);
    }

    /**
     * Covers a strict subset of rangeFunctionBoolean: only the five range aggregates, without
     * List, IRR, NPV or Date.
     */
    public static boolean mathFunctionBoolean(ToolEnum parentToolEnum) {
        if(Objects.isNull(parentToolEnum)){
            return false;
        }
        List<ToolEnum> functions = Lists.newArrayList(SumRange, AVGRange, AVGRangeS, MaxRange, MinRange);
        return functions.contains(parentToolEnum);
    }

    /**
     * Returns true for every child of LOGIC and for the listed functions. No child of COMPUTE
     * qualifies, and the visable flag is not consulted.
     */
    public boolean isShowInPage() {
        return getParent() == ToolEnum.LOGIC
        		|| EnumUtils.equalsAny(this, ROUND, SumRange, ABS, AVGRange, AVGRangeS, Max, MaxRange, Min, MinRange, IRR, NPV, Date,Month,Year,DateDif,PeriodShift);
    }

    /**
     * This is an identity check against Member alone, so the result is true only for that
     * constant.
     */
    public static boolean memberFunctionBoolean(ToolEnum parentToolEnum) {
        if(Objects.isNull(parentToolEnum)){
            return false;
        }
        return parentToolEnum == Member;
    }

    /**
     * The GetNumber and GetName pair here matches the codes that canSelMetDimStrFunc accepts as
     * strings.
     */
    public static boolean getNumberAndGetNameFunctionBoolean(ToolEnum parentToolEnum) {
        if(Objects.isNull(parentToolEnum)){
            return false;
        }
        List<ToolEnum> functions = Lists.newArrayList(GetNumber, GetName);
        return functions.contains(parentToolEnum);
    }

    /**
     * Left, Right and Concat are the string functions this check accepts, and GetNumber and
     * GetName are excluded.
     */
    public static boolean getCanNestedStringFunctionBoolean(ToolEnum parentToolEnum) {
        if(Objects.isNull(parentToolEnum)){
            return false;
        }
        List<ToolEnum> functions = Lists.newArrayList(Left, Right, Concat);
        return functions.contains(parentToolEnum);
    }

    /**
     * Takes a code string, not a constant. Only "Left" and "Right" match, and an empty key returns
     * false.
     */
    public static boolean isDisPlayDimGroupStringFunc(String funcKey) {
        if (StringUtils.isEmpty(funcKey)) {
            return false;
        }
        // The comparison is against getCode values, so the match is exact and case-sensitive.
        List<String> displayGroupFunctionKey = Lists.newArrayList(Left.getCode(), Right.getCode());
        return displayGroupFunctionKey.contains(funcKey);
    }

    public static boolean isSelDimGroupFunc(String funcKey) {
        if (StringUtils.isEmpty(funcKey)) {
            return false;
        }
        // The list mixes YearValue and Member with the three nestable string functions. Member's
        // code comes from RuleFunctionEnum, so it is whatever that enum's name returns.
        List<String> displayGroupFunctionKey = Lists.newArrayList(YearValue.getCode(), Member.getCode(),Left.getCode(), Right.getCode(), Concat.getCode());
        return displayGroupFunctionKey.contains(funcKey);
    }

    public static boolean canSelMetDimStrFunc(String funcKey) {
        if (StringUtils.isEmpty(funcKey)) {
            return false;
        }
        // A HashSet gives the same membership result as the lists used above. Only the codes
        // "GetNumber" and "GetName" match.
        Set<String> selDimGroupFunc = Sets.newHashSet(GetNumber.getCode(), GetName.getCode());
        return selDimGroupFunc.contains(funcKey);
    }


}
