/*
 * Defines the catalogue of functions that rule expressions may use. Each constant pairs a full
 * name used for lookup with a short code, a RuleFunctionTypeEnum category, a localized description
 * and an isCut flag. Static helpers resolve names to constants, either strictly or returning null,
 * and filter the catalogue by category. They also say which functions may be nested inside a given
 * parent function and sort names into groups such as finance, year-value, same-view scope,
 * relation and member-returning. The mutable enable flag is shared state on each singleton
 * constant: getFunctionsByType, and through it isRelationFunction, skip disabled constants, while
 * name lookup and the nesting lists ignore it.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * 规则中使用的函数
 */
public enum RuleFunctionEnum {

    /**
     * 返回属性为指定属性的维度成员范围。
     */
    Attribute("Attribute", "AB", RuleFunctionTypeEnum.Relation, getAttribute(), true),

    /**
     * 返回指定维成员指定层级的所有祖先成员。
     */
    Ancestor("Ancestor", "ACT", RuleFunctionTypeEnum.Relation, getAncestor(), true),

    /**
     * 返回指定成员指定属性的属性值
     */
    GetAttribute("GetAttribute", "GAB", RuleFunctionTypeEnum.Relation, getGetAttribute(), true),
    /**
     * 返回成员集合
     */
    List("List", "List", RuleFunctionTypeEnum.Relation, getList(), true),
    /**
     * 返回指定维成员的所有直接下级成员。
     */
    Children("Children", "CHD", RuleFunctionTypeEnum.Relation, getChildren(), true),

    /**
     * 返回指定维成员的所有下级明细成员。
     */
    Relative("Relative", "RE", RuleFunctionTypeEnum.Relation, getRelative(), true),

    /**
     * 返回指定维成员的所有兄弟成员，不含自己。
     */
    Sibling("Sibling", "SL", RuleFunctionTypeEnum.Relation, getSibling(), true),

    /**
     * 返回指定维成员的父项成员。
     */
    Parent("Parent", "PAR", RuleFunctionTypeEnum.Relation, getParent(), true),

    /**
     * 返回当前成员。
     */
    CurrMBR("CurrMBR", "CMBR", RuleFunctionTypeEnum.Relation, getCurrMBR(), true),

    /**
     * 返回编码与指定字符串一致的维度成员。
     */
    Member("Member", "MEM", RuleFunctionTypeEnum.Relation, getMember(), true),
    /**
     * 返回指定的两个维度的成员的笛卡尔积组合
     */
    XRange("XRange", "XR", RuleFunctionTypeEnum.Relation, getXRange(), true),

    /**
     * 返回指定维度的适用范围内的前后n个成员
     */
    Prior("Prior", "PRIOR", RuleFunctionTypeEnum.Relation, getPrior(), true),

    /**
     * 返回指定成员范围内的数量
     */
    Count("Count", "CT", RuleFunctionTypeEnum.Meth, getCount(), false),


    /**
     * 判断当前成员的自定义属性是否为当前指定的属性值，结果为真返回True，结果为假返回False。
     */
    IsAttribute("IsAttribute", "IA", RuleFunctionTypeEnum.Bool, getIsAttribute(), false),


    /**
     * 检查当前成员是否为指定成员的子代。如果是，返回True；如果不是，返回False。
     */
    IsChild("IsChild", "IC", RuleFunctionTypeEnum.Bool, getIsChild(), false),


    /**
     * RP()
     * 返回合同签约收款/收入在特定期间内，每个预算期间的确认收入值
     */
    RecognitionP("RecognitionP", "RP", RuleFunctionTypeEnum.Finance, getRecognitionP(), true),


    /**
     * RPC()
     * 返回合同签约收款/收入在特定期间内，每个预算期间的确认收入值
     */
    RecognitionPC("RecognitionPC", "RPC", RuleFunctionTypeEnum.Finance, getRecognitionPC(), true),


    /**
     * RSP()
     * 返回合同签约收款/收入在指定预算期间的回款数。
     */
    RecognitionSP("RecognitionSP", "RSP", RuleFunctionTypeEnum.Finance, getRecognitionSP(), true),

    /**
     * Date()
     * 提供三种类型参数，单选，返回一种选项的标准日期格式
     */
    Date("Date", "DT", RuleFunctionTypeEnum.DateFun, getDate(), true),


    /**
     * YearValue()
     * 右等式成员的年度根据成员左等式成员年度取值
     */
    YearValue("YearValue", "YV", RuleFunctionTypeEnum.YearValueFun, getYearValue(), true),


    /**
     * GetNumber()
     * 返回指定成员的编码
     */
    GetNumber("GetNumber", "GNUM", RuleFunctionTypeEnum.String, getGetNumber(), true),

    /**
     * GetName()
     * 返回指定成员的名称
     */
    GetName("GetName", "GNAME", RuleFunctionTypeEnum.String, getGetName(), true),

    /**
     * Left()
     * 返回指定字符串左边N个字符
     */
    Left("Left", "LEFT", RuleFunctionTypeEnum.String, getLeft(), true),

    /**
     * Right()
     * 返回指定字符串右边N个字符
     */
    Right("Right", "RIGHT", RuleFunctionTypeEnum.String, getRight(), true),


    /**
     * Concat()
     * 返回指定字符串的组合值
     */
    Concat("Concat", "CC", RuleFunctionTypeEnum.String, getConcat(), true);


    /**
     * 函数全名
     */
    private String name;

    /**
     * 函数类型
     */
    private RuleFunctionTypeEnum functionType;

    /**
     * 函数说明
     */
    private MultiLangEnumBridge explain;

    /**
     * 函数简称
     */
    private String shortName;

    /**
     * Read through isCutFunction and isCut(); it is true for every constant except Count,
     * IsAttribute and IsChild.
     */
    private boolean isCut;

    /**
     * Not a constructor argument, so every constant starts enabled. Because enum constants are
     * single JVM-wide instances, setEnable changes what getFunctionsByType and isRelationFunction
     * report for all callers.
     */
    private boolean enable = true;

    /**
     * Runs once per constant during class initialization. The description argument comes from the
     * private static factories below, which can run at that point because they touch no static
     * fields of this enum.
     */
    RuleFunctionEnum(String name, String shortName, RuleFunctionTypeEnum functionType,
                     MultiLangEnumBridge explain, boolean isCut) {
        this.name = name;
        this.functionType = functionType;
        this.explain = explain;
        this.name = name;
        this.shortName = shortName;
        this.isCut = isCut;
    }


    /**
     * Each factory builds a MultiLangEnumBridge from a default Chinese text, a resource key and
     * the resource project. The text is only resolved later, when getExplain calls loadKDString.
     * The keys are not numbered in the order of the constants, so a new function needs a key not
     * already used in this list.
     */
    private static MultiLangEnumBridge getAttribute(){
        return new MultiLangEnumBridge("返回属性为指定属性的维度成员范围", "RuleFunctionEnum_13","epm-eb-common");
    }

    private static MultiLangEnumBridge getGetAttribute(){
        return new MultiLangEnumBridge("返回指定成员指定属性的属性值", "RuleFunctionEnum_14","epm-eb-common");
    }

    private static MultiLangEnumBridge getAncestor(){
        return new MultiLangEnumBridge("返回指定维成员指定层级的所有祖先成员", "RuleFunctionEnum_15","epm-eb-common");
    }

    private static MultiLangEnumBridge getChildren(){
        return new MultiLangEnumBridge("返回指定维成员的所有直接下级成员", "RuleFunctionEnum_16","epm-eb-common");
    }

    private static MultiLangEnumBridge getRelative(){
        return new MultiLangEnumBridge("返回指定维成员的所有下级明细成员", "RuleFunctionEnum_8","epm-eb-common");
    }

    private static MultiLangEnumBridge getSibling() {
        return new MultiLangEnumBridge("返回指定维成员的所有兄弟成员不含自己", "RuleFunctionEnum_9","epm-eb-common");
    }

    private static MultiLangEnumBridge getCurrMBR() {
        return new MultiLangEnumBridge("返回当前成员", "RuleFunctionEnum_10","epm-eb-common");
    }

    private static MultiLangEnumBridge getParent() {
        return new MultiLangEnumBridge("返回指定维成员的父项成员", "RuleFunctionEnum_11","epm-eb-common");
    }

    /**
     * RecognitionPC and RecognitionP both use key RuleFunctionEnum_0 with identical text, so the
     * two functions show the same description.
     */
    private static MultiLangEnumBridge getRecognitionPC() {
        return new MultiLangEnumBridge("返回合同签约收款/收入在特定期间内，每个预算期间的确认收入值", "RuleFunctionEnum_0","epm-eb-common");
    }

    private static MultiLangEnumBridge getRecognitionP() {
        return new MultiLangEnumBridge("返回合同签约收款/收入在特定期间内，每个预算期间的确认收入值", "RuleFunctionEnum_0","epm-eb-common");
    }

    private static MultiLangEnumBridge getRecognitionSP() {
        return new MultiLangEnumBridge("返回合同签约收款/收入在指定预算期间的回款数。", "RuleFunctionEnum_1","epm-eb-common");
    }

    private static MultiLangEnumBridge getIsAttribute() {
        return new MultiLangEnumBridge("判断当前成员的自定义属性是否为当前指定的属性值，结果为真返回True，结果为假返回False。", "RuleFunctionEnum_2","epm-eb-common");
    }

    private static MultiLangEnumBridge getDate() {
        return new MultiLangEnumBridge("提供三种类型参数，单选，返回一种选项的标准日期格式", "RuleFunctionEnum_12","epm-eb-common");
    }

    private static MultiLangEnumBridge getIsChild() {
        return new MultiLangEnumBridge("检查当前成员是否为指定成员的子代。如果是，返回True；如果不是，返回False。", "RuleFunctionEnum_3","epm-eb-common");
    }

    private static MultiLangEnumBridge getCount() {
        return new MultiLangEnumBridge("返回指定成员范围内的数量。", "RuleFunctionEnum_4","epm-eb-common");
    }

    private static MultiLangEnumBridge getList() {
        return new MultiLangEnumBridge("返回成员集合", "RuleFunctionEnum_6","epm-eb-common");
    }
    private static MultiLangEnumBridge getYearValue() {
        return new MultiLangEnumBridge("右等式成员的年度根据成员左等式成员年度取值", "RuleFunctionEnum_7","epm-eb-common");
    }
    private static MultiLangEnumBridge getGetNumber() {
        return new MultiLangEnumBridge("返回指定成员的编码", "RuleFunctionEnum_17","epm-eb-common");
    }
    private static MultiLangEnumBridge getGetName() {
        return new MultiLangEnumBridge("返回指定成员的名称", "RuleFunctionEnum_18","epm-eb-common");
    }
    private static MultiLangEnumBridge getMember() {
        return new MultiLangEnumBridge("返回编码与指定字符串一致的维度成员", "RuleFunctionEnum_19","epm-eb-common");
    }

    private static MultiLangEnumBridge getXRange() {
        return new MultiLangEnumBridge("返回指定的两个维度的成员的笛卡尔积组合", "RuleFunctionEnum_20","epm-eb-common");
    }

    private static MultiLangEnumBridge getPrior() {
        return new MultiLangEnumBridge("返回指定维度的适用范围内的前后n个成员", "RuleFunctionEnum_24","epm-eb-common");
    }

    private static MultiLangEnumBridge getLeft() {
        return new MultiLangEnumBridge("返回指定字符串左边N个字符", "RuleFunctionEnum_21","epm-eb-common");
    }

    private static MultiLangEnumBridge getRight() {
        return new MultiLangEnumBridge("返回指定字符串右边N个字符", "RuleFunctionEnum_22","epm-eb-common");
    }

    private static MultiLangEnumBridge getConcat() {
        return new MultiLangEnumBridge("返回指定字符串的组合值", "RuleFunctionEnum_23","epm-eb-common");
    }


    /**
     * Linear scan with an exact, case-sensitive match on the full name, not the short code. It
     * returns null instead of throwing when nothing matches, including for a null name, because
     * getName() is never null here and equals(null) is false. Disabled constants are still found.
     */
    public static RuleFunctionEnum getFunctionEnumByNameNoError(String name) {
        RuleFunctionEnum function = null;
        for (RuleFunctionEnum functionEnum : values()) {
            if (functionEnum.getName().equals(name)) {
                function = functionEnum;
                break;
            }
        }
        return function;
    }


    /**
     * Same scan as getFunctionEnumByNameNoError, but an unknown name raises KDBizException. For
     * example, "children" fails because matching is case-sensitive and the constant is named
     * "Children".
     */
    public static RuleFunctionEnum getFunctionEnumByName(String name)  {
        RuleFunctionEnum function = null;
        for (RuleFunctionEnum functionEnum : values()) {
            if (functionEnum.getName().equals(name)) {
                function = functionEnum;
                break;
            }
        }
        if (function == null) {
            // The requested name is inserted at the %1 placeholder of the localized message.
            throw new KDBizException(ResManager.loadResFormat("函数不存在“%1”。", "RuleFunctionEnum_5","epm-eb-common",name));
        }
        return function;
    }




    /**
     * Returns a new list in declaration order, and a null type yields an empty list. With every
     * constant enabled, Relation gives the twelve constants declared from Attribute through Prior.
     */
    public static List<RuleFunctionEnum> getFunctionsByType(RuleFunctionTypeEnum functionType) {
        List<RuleFunctionEnum> list = new ArrayList<>(16);
        if (functionType != null) {
            // Reference comparison is enough because each enum constant is a singleton.
            boolean isAllFunction = RuleFunctionTypeEnum.All == functionType;
            for (RuleFunctionEnum functionEnum : values()) {
                // The enable check also applies when listing All, so a disabled function never
                // appears in any category listing.
                if ((isAllFunction || functionEnum.getFunctionType() == functionType)&&functionEnum.isEnable()) {
                    list.add(functionEnum);
                }
            }
        }
        return list;
    }

    /**
     * 根据 parentFunName  判断哪些函数可以任意嵌套
     *
     * @param parentFunName 父函数名称
     * @return 可以使用的函数
     */
    public static List<RuleFunctionEnum> getFunctionsByParentFunName(String parentFunName) {
        // Parent names are compared case-insensitively, so "children" and "Children" give the same
        // answer. Each call returns a fresh mutable Guava list that callers may modify. The enable
        // flag is not consulted here, so a disabled function can still be offered as a nested
        // argument.
        if(Attribute.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Attribute, Sibling, Relative, Parent, CurrMBR, Ancestor, Children,Member);
        }
        else if(GetAttribute.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(Parent,CurrMBR,Ancestor);
        }
        else if(Children.getName().equalsIgnoreCase(parentFunName)){
             return Lists.newArrayList(Attribute, Sibling, Parent, CurrMBR, Ancestor, Children, Member,Prior);
        }
        else if(Relative.getName().equalsIgnoreCase(parentFunName)){
             return Lists.newArrayList(Attribute, Sibling, Parent, CurrMBR, Ancestor, Member,Prior);
        }
        else if (Sibling.getName().equalsIgnoreCase(parentFunName)) {
            return Lists.newArrayList(Parent, CurrMBR, Ancestor, Member,Prior);
        }
        else if (Parent.getName().equalsIgnoreCase(parentFunName)) {
            return Lists.newArrayList(Parent, CurrMBR, Ancestor, Member,Prior);
        }
        else if (Ancestor.getName().equalsIgnoreCase(parentFunName)) {
            return Lists.newArrayList(Parent, CurrMBR, Ancestor, Member,Prior);
        }
        else if (List.getName().equalsIgnoreCase(parentFunName)) {
            return Lists.newArrayList(Parent, CurrMBR, Ancestor, Member);
        }
        else if ("AttributeValFun".equalsIgnoreCase(parentFunName)) {
            return Lists.newArrayList(GetAttribute);
        }
        else if (GetNumber.getName().equalsIgnoreCase(parentFunName)) {
            return Lists.newArrayList(Parent, CurrMBR, Ancestor);
        }
        else if (GetName.getName().equalsIgnoreCase(parentFunName)) {
            return Lists.newArrayList(Parent, CurrMBR, Ancestor);
        }
        else if(Member.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(GetNumber, GetName,Left,Right,Concat);
        }
        else if(XRange.getName().equalsIgnoreCase(parentFunName)){
             return Lists.newArrayList(Attribute,List, Ancestor,Children, Relative, Sibling, Parent,CurrMBR,Member);
        }
        else if(Left.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(GetNumber, GetName,Left,Right,Concat);
        }
        else if(Right.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(GetNumber, GetName,Left,Right,Concat);
        }
        else if(Concat.getName().equalsIgnoreCase(parentFunName)){
            return Lists.newArrayList(GetNumber, GetName,Left,Right,Concat);
        }

        // Any other name gets null rather than an empty list, so callers must null-check. This
        // includes null and functions such as Count, CurrMBR, Prior, Date or the finance
        // functions.
        return null;
    }

    /**
     * 判读参数是否为返回成员集合的函数名称。
     */
    public static boolean childIsSetFun(String funName) {
        // Case-insensitive. Only Attribute counts as set-returning here, so List and XRange return
        // false.
        if (Attribute.getName().equalsIgnoreCase(funName)) {
            return true;
        }
        return false;
    }

    /**
     * 判读参数是否为返回成员的函数名称。
     */
    public static boolean childIsMembFun(String funName) {
        // Case-insensitive check against six relation functions. CurrMBR, Prior, List and XRange
        // are not included and return false.
        if (Sibling.getName().equalsIgnoreCase(funName) || Relative.getName().equalsIgnoreCase(funName)
                || Children.getName().equalsIgnoreCase(funName) || Parent.getName().equalsIgnoreCase(funName)
                || Ancestor.getName().equalsIgnoreCase(funName) || Member.getName().equalsIgnoreCase(funName)
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the case-sensitive lookup, so an unknown name returns false instead of throwing. For
     * example, "Count" gives false from its flag, while "count" gives false because it is not
     * found at all.
     */
    public static boolean isCutFunction(String functionName) {
        RuleFunctionEnum functionEnum = getFunctionEnumByNameNoError(functionName);
        if (functionEnum == null) {
            return false;
        }
        return functionEnum.isCut;
    }


    public String getName() {
        return name;
    }

    /**
     * Resolves the text anew on each call through loadKDString rather than caching it in the
     * constant.
     */
    public String getExplain() {
        return explain.loadKDString();
    }

    public RuleFunctionTypeEnum getFunctionType() {
        return functionType;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isCut() {
        return isCut;
    }

    /**
     * Case-sensitive comparison against the three finance constants, so a null argument gives
     * false. Despite the parameter name, it holds a function name, not a RuleFunctionTypeEnum.
     */
    public static boolean isFIFunction(String functionType) {
        if (RecognitionP.getName().equals(functionType) || RecognitionPC.getName().equals(functionType) || RecognitionSP.getName().equals(functionType))
            return true;
        else
            return false;
    }

    /**
     * Case-sensitive; only the exact name "YearValue" returns true.
     */
    public static boolean isYearValueFunction(String functionType) {
        if (YearValue.getName().equals(functionType))
            return true;
        else
            return false;
    }

    /**
     * Case-sensitive; true only for Sibling, Ancestor and Parent.
     */
    public static boolean isWithScopeSameViewFunction(String functionType) {
        if (Sibling.getName().equals(functionType) || Ancestor.getName().equals(functionType) || Parent.getName().equals(functionType))
            return true;
        else
            return false;
    }

     public static boolean isRelationFunction(String functionType) {
        // Unlike the other predicates, an unknown name throws KDBizException from
        // getFunctionEnumByName instead of returning false. A known relation function that has
        // been disabled returns false, because getFunctionsByType leaves it out of the list.
        List<RuleFunctionEnum> ruleFunctionEnums = getFunctionsByType(RuleFunctionTypeEnum.Relation);
        RuleFunctionEnum ruleFunctionEnum = getFunctionEnumByName(functionType);
        return ruleFunctionEnums.contains(ruleFunctionEnum);
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Changes the shared constant for the whole JVM. Every later call of getFunctionsByType and
     * isRelationFunction sees the change, but name lookup, isCutFunction and the nesting lists do
     * not.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
