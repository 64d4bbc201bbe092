/*
 * Defines the fixed set of parameter fields that rule functions take, and maps each rule function
 * to its fields. Each constant holds a lookup key, a localized label and help text (as
 * MultiLangEnumBridge objects built by the private static helpers), an input-type tag, a flag
 * telling whether the field takes user input, and the list of RuleFunctionEnum values that use it.
 * The static lookups scan values() in declaration order, so that order decides the order of a
 * function's fields. getName and getExplain resolve the localized text only when called.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * Every lookup here is a linear scan of values(), so adding a constant needs no registration:
 * listing a RuleFunctionEnum in its trailing arguments is enough for the lookups to return it.
 */
public enum FunctionItemEnum {

    /**
     * ACCOUNT is listed first, so it is the first field returned for each of its four functions.
     * For YearValue, for example, the lookups give ACCOUNT, YEAROFFSET, SPECIFIEDPERIOD and
     * RELATIONFUN, in that order.
     */
    ACCOUNT("account", getACCOUNT(), getACCOUNT_EXP(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.RecognitionP,
            RuleFunctionEnum.RecognitionPC,
            RuleFunctionEnum.RecognitionSP,
            RuleFunctionEnum.YearValue),
    RETURNPERIODNUM("returnperiodnum", getRETURNPERIODNUM(), getRETURNPERIODNUM_EXP(), true, FunctionItemTypeEnum.NUMBER,
            RuleFunctionEnum.RecognitionP),
    RETURNPERIOD("returnperiod", getRETURNPERIOD(), getRETURNPERIOD_EXP(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.RecognitionPC),
    CONFIRMPERIOD("confirmperiod", getCONFIRMPERIOD(), getCONFIRMPERIOD_EXP(), true, FunctionItemTypeEnum.NUMBER,
            RuleFunctionEnum.RecognitionP,
            RuleFunctionEnum.RecognitionPC),
    TAXRATECHECK("taxratecheck", getTAXRATECHECK(), getTAXRATECHECK_EXP(), true, FunctionItemTypeEnum.CHECKBOX,
            RuleFunctionEnum.RecognitionP,
            RuleFunctionEnum.RecognitionPC,
            RuleFunctionEnum.RecognitionSP),
    DIMENSIONLIST("dimensionlist", getDIMENSIONLIST(), getDIMENSIONLIST_EXP(), true, FunctionItemTypeEnum.LIST,
            RuleFunctionEnum.IsAttribute,
            RuleFunctionEnum.IsChild,
            RuleFunctionEnum.Count,
            RuleFunctionEnum.Attribute,
            RuleFunctionEnum.Relative,
            RuleFunctionEnum.Sibling,
            RuleFunctionEnum.Parent,
            RuleFunctionEnum.CurrMBR,
            RuleFunctionEnum.List,
            RuleFunctionEnum.GetAttribute,
            RuleFunctionEnum.Ancestor,
            RuleFunctionEnum.Children,
            RuleFunctionEnum.GetNumber,
            RuleFunctionEnum.GetName,
            RuleFunctionEnum.Member,
            RuleFunctionEnum.XRange,
            RuleFunctionEnum.Prior),
    /**
     * The key is "dimmember", not the constant name, and getItemByKey matches only the key.
     * Lookups must therefore use "dimmember" rather than "dimember".
     */
    DIMEMBER("dimmember", getDIMEMBER(), getDIMEMBER_EXP(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.IsChild,
            RuleFunctionEnum.Sibling,
            RuleFunctionEnum.Parent,
            RuleFunctionEnum.Relative,
            RuleFunctionEnum.GetAttribute,
            RuleFunctionEnum.Ancestor,
            RuleFunctionEnum.Children,
            RuleFunctionEnum.GetNumber,
            RuleFunctionEnum.GetName,
            RuleFunctionEnum.XRange),
    /**
     * Uses the same resource key as DIMEMBER's label, so both fields show the same label. Only the
     * help text and the related functions differ.
     */
    DIMEMBERRANGE("dimmemberrange", getDIMEMBERRANGE(), getDIMEMBERRANGE_EXP(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.Count,
            RuleFunctionEnum.Attribute,
            RuleFunctionEnum.List,
            RuleFunctionEnum.Prior),
    ATTRIBUTE("attribute", getATTRIBUTE(), getATTRIBUTE_EXP(), true, FunctionItemTypeEnum.LIST,
            RuleFunctionEnum.IsAttribute,
            RuleFunctionEnum.Attribute,
            RuleFunctionEnum.GetAttribute),
    ATTRIBUTEVAL("attributeval", getATTRIBUTEVAL(), getATTRIBUTEVAL_EXP(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.IsAttribute,
            RuleFunctionEnum.Attribute),
    TAXRATE("taxrate", new MultiLangEnumBridge("", "", ""), getTAXRATE_EXP(), true, FunctionItemTypeEnum.DECIMAL,
            RuleFunctionEnum.RecognitionP,
            RuleFunctionEnum.RecognitionPC,
            RuleFunctionEnum.RecognitionSP),
    /**
     * RETURNLABEL, RETURNENTITY, RETURNSCALE and RETURNCYCLE are the only constants built with
     * canInput false, and all four belong only to RecognitionSP.
     */
    RETURNLABEL("returnlabel", getRETURNLABEL(), new MultiLangEnumBridge("", "", ""), false, FunctionItemTypeEnum.LABEL,
            RuleFunctionEnum.RecognitionSP),
    RETURNENTITY("returnentity", getRETURNENTITY(), new MultiLangEnumBridge("", "", ""), false, FunctionItemTypeEnum.ENTITY,
            RuleFunctionEnum.RecognitionSP),
    RETURNSCALE("returnscale", getRETURNSCALE(), getRETURNSCALE_EXP(), false, FunctionItemTypeEnum.NUMBER,
            RuleFunctionEnum.RecognitionSP),
    RETURNCYCLE("returncycle", getRETURNCYCLE(), getRETURNCYCLE_EXP(), false, FunctionItemTypeEnum.NUMBER,
            RuleFunctionEnum.RecognitionSP),
    /**
     * The same helper supplies both the label and the help text, so these fields show one string
     * twice. Each call builds its own bridge object.
     */
    PERIOD("period", getPeriod(), getPeriod(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.Date),
    MEMBERFUN("memberfun", getMemberFun(), getMemberFun(), true, FunctionItemTypeEnum.TEXT,
            RuleFunctionEnum.Date),
    DATETIME("datetime", getDateTime(), getDateTime(), true, FunctionItemTypeEnum.TEXT,
            RuleFunctionEnum.Date),
    YEAROFFSET("yearoffset", getYearOffset(), getYEAROFFSET_EXP(), true, FunctionItemTypeEnum.TEXT,
            RuleFunctionEnum.YearValue),
    SPECIFIEDPERIOD("specifiedperiod", getSpecifiedPeriod(), getSPECIFIEDPERIOD_EXP(), true, FunctionItemTypeEnum.TEXT,
            RuleFunctionEnum.YearValue),
    LEVEL("level", getLEVEL(), getLEVEL_EXP(), true, FunctionItemTypeEnum.NUMBER,
            RuleFunctionEnum.Ancestor),
    RELATIONFUN("relationfun", getRELATIONFUN(), getRELATIONFUN(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.YearValue),
    DIMGROUP("dimgroup", getDimGroup(), getDimGroup(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.Member, RuleFunctionEnum.Left, RuleFunctionEnum.Right, RuleFunctionEnum.Concat),
    STRINGFUN("stringfun", getStringFun(), getStringFun(), true, FunctionItemTypeEnum.F7TEXT,
            RuleFunctionEnum.Member, RuleFunctionEnum.Left, RuleFunctionEnum.Right, RuleFunctionEnum.Concat),
    FIXSTRING("fixstring", getFixString(), getFixString(), true, FunctionItemTypeEnum.TEXT,
        RuleFunctionEnum.Member, RuleFunctionEnum.Left, RuleFunctionEnum.Right, RuleFunctionEnum.Concat),
    /**
     * DIMENSIONLIST2 and DIMEMBER2 reuse the labels of DIMENSIONLIST and DIMEMBER under distinct
     * keys. For XRange, the lookup therefore returns four fields: dimensionlist, dimmember,
     * dimensionlist2 and dimmember2.
     */
    DIMENSIONLIST2("dimensionlist2", getDIMENSIONLIST(), getDIMENSIONLIST_EXP(), true, FunctionItemTypeEnum.LIST,
        RuleFunctionEnum.XRange),
    DIMEMBER2("dimmember2", getDIMEMBER(), getDIMEMBER_EXP(), true, FunctionItemTypeEnum.F7TEXT,
        RuleFunctionEnum.XRange),
    /**
     * The help text here is the literal "[1,10000]" passed straight to the bridge, not a
     * helper-built resource entry.
     */
    NUMLENGTH("numlength", getNumLength(), new MultiLangEnumBridge("[1,10000]","",""), true, FunctionItemTypeEnum.NUMBER,
        RuleFunctionEnum.Left, RuleFunctionEnum.Right),
    /**
     * The three "2" fields belong only to Concat. Concat therefore gets six fields (dimgroup,
     * stringfun, fixstring and their "2" copies), while Left and Right get dimgroup, stringfun,
     * fixstring and numlength.
     */
    DIMGROUP2("dimgroup2", getDimGroup(), getDimGroup(), true, FunctionItemTypeEnum.F7TEXT,
        RuleFunctionEnum.Concat),
    STRINGFUN2("stringfun2", getStringFun(), getStringFun(), true, FunctionItemTypeEnum.F7TEXT,
        RuleFunctionEnum.Concat),
    FIXSTRING2("fixstring2", getFixString(), getFixString(), true, FunctionItemTypeEnum.TEXT,
        RuleFunctionEnum.Concat),
    OFFSET("offset", getOffset(), getOFFSET_EXP(), true, FunctionItemTypeEnum.TEXT,
        RuleFunctionEnum.Prior);
    /**
     * Unique identifier of the field, used by getItemByKey and returned by the key-listing
     * methods.
     */
    private String key;
    /**
     * Label and help text are stored as bridges and turned into strings only in getName and
     * getExplain.
     */
    private MultiLangEnumBridge name;
    private MultiLangEnumBridge explain;

    private FunctionItemTypeEnum itemType;
    /**
     * Functions that use this field. It has no getter and is read only by the two function lookups
     * below.
     */
    private RuleFunctionEnum[] relatedFunction;
    /**
     * Set to false only for the four RecognitionSP display fields.
     */
    private boolean canInput;


    /**
     * Java builds the constants before the rest of the static initialization. For that reason the
     * helpers called in the constant arguments create new objects and read no static fields.
     */
    FunctionItemEnum(String key, MultiLangEnumBridge name, MultiLangEnumBridge explain, boolean canInput,
                     FunctionItemTypeEnum itemType, RuleFunctionEnum... relatedFunction) {
        this.key = key;
        this.explain = explain;
        this.canInput = canInput;
        this.name = name;
        this.itemType = itemType;
        this.relatedFunction = relatedFunction;
    }

    /**
     * Each helper returns a new bridge of the default text, a resource key and the "epm-eb-common"
     * resource group.
     */
    private static MultiLangEnumBridge getACCOUNT() {
        return new MultiLangEnumBridge("科目", "FunctionItemEnum_0", "epm-eb-common");
    }

    private static MultiLangEnumBridge getACCOUNT_EXP() {
        return new MultiLangEnumBridge("指合同签约收款/收入科目，即待确认科目", "FunctionItemEnum_1", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNPERIODNUM() {
        return new MultiLangEnumBridge("回款期数", "FunctionItemEnum_2", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNPERIODNUM_EXP() {
        return new MultiLangEnumBridge("指一共分为多少个连续预算期间进行确认", "FunctionItemEnum_3", "epm-eb-common");
    }

    /**
     * Returns the same default text and resource key as getRETURNPERIODNUM.
     */
    private static MultiLangEnumBridge getRETURNPERIOD() {
        return new MultiLangEnumBridge("回款期数", "FunctionItemEnum_2", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNPERIOD_EXP() {
        return new MultiLangEnumBridge("F7选择，选择记录期数的科目及其他维度成员组合，按照这组维度组合上记录的数据进行分期计算，已选作收入确认主维度的业务维度范围默认取函数的适用范围。", "FunctionItemEnum_4", "epm-eb-common");
    }

    private static MultiLangEnumBridge getCONFIRMPERIOD() {
        return new MultiLangEnumBridge("开始确认时间", "FunctionItemEnum_5", "epm-eb-common");
    }

    private static MultiLangEnumBridge getCONFIRMPERIOD_EXP() {
        return new MultiLangEnumBridge("多少个期间后开始确认收入，不填的话，默认是待确认数所属期间。", "FunctionItemEnum_6", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTAXRATECHECK() {
        return new MultiLangEnumBridge("税率", "FunctionItemEnum_7", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTAXRATECHECK_EXP() {
        return new MultiLangEnumBridge("是否使用税率", "FunctionItemEnum_8", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMENSIONLIST() {
        return new MultiLangEnumBridge("维度", "FunctionItemEnum_9", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMENSIONLIST_EXP() {
        return new MultiLangEnumBridge("必填，请使用下拉列表指定参与判断的维度。", "FunctionItemEnum_10", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMEMBER() {
        return new MultiLangEnumBridge("维度成员", "FunctionItemEnum_11", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMEMBER_EXP() {
        return new MultiLangEnumBridge("必填，F7单选维度成员。", "FunctionItemEnum_12", "epm-eb-common");
    }

    private static MultiLangEnumBridge getATTRIBUTE() {
        return new MultiLangEnumBridge("属性", "FunctionItemEnum_13", "epm-eb-common");
    }

    private static MultiLangEnumBridge getATTRIBUTE_EXP() {
        return new MultiLangEnumBridge("必填，下拉选择自定义属性。", "FunctionItemEnum_14", "epm-eb-common");
    }

    private static MultiLangEnumBridge getATTRIBUTEVAL() {
        return new MultiLangEnumBridge("属性值", "FunctionItemEnum_15", "epm-eb-common");
    }

    private static MultiLangEnumBridge getATTRIBUTEVAL_EXP() {
        return new MultiLangEnumBridge("必填，F7单选属性成员。", "FunctionItemEnum_16", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMEMBERRANGE() {
        return new MultiLangEnumBridge("维度成员", "FunctionItemEnum_11", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDIMEMBERRANGE_EXP() {
        return new MultiLangEnumBridge("必填。可多选", "FunctionItemEnum_17", "epm-eb-common");
    }

    private static MultiLangEnumBridge getTAXRATE_EXP() {
        return new MultiLangEnumBridge("指在确认为收入时，需要口减掉的税金占确认数的比例，不勾选启用或勾选启用后为0", "FunctionItemEnum_18", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNLABEL() {
        return new MultiLangEnumBridge("回款进度：", "FunctionItemEnum_19", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNENTITY() {
        return new MultiLangEnumBridge("回款进度单据体", "FunctionItemEnum_20", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNSCALE() {
        return new MultiLangEnumBridge("回款比例", "FunctionItemEnum_21", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNSCALE_EXP() {
        return new MultiLangEnumBridge("表示本回款周期中回款的比例，支持录入数字（包括小数）", "FunctionItemEnum_22", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNCYCLE() {
        return new MultiLangEnumBridge("回款周期", "FunctionItemEnum_23", "epm-eb-common");
    }

    private static MultiLangEnumBridge getPeriod() {
        return new MultiLangEnumBridge("预算期间", "FunctionItemEnum_25", "epm-eb-common");
    }

    private static MultiLangEnumBridge getMemberFun() {
        return new MultiLangEnumBridge("当前成员函数", "FunctionItemEnum_26", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDateTime() {
        return new MultiLangEnumBridge("日期", "FunctionItemEnum_27", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRETURNCYCLE_EXP() {
        return new MultiLangEnumBridge("录入数字为多少则表示多少期后开始确认，录入0则表示本期开始确认。", "FunctionItemEnum_24", "epm-eb-common");
    }

    private static MultiLangEnumBridge getYearOffset() {
        return new MultiLangEnumBridge("年偏移量", "FunctionItemEnum_28", "epm-eb-common");
    }

    private static MultiLangEnumBridge getYEAROFFSET_EXP() {
        return new MultiLangEnumBridge("指定右侧成员的年度与左侧成员的年度的偏移，比如0是当年，-1是上一年。", "FunctionItemEnum_30", "epm-eb-common");
    }

    private static MultiLangEnumBridge getSPECIFIEDPERIOD_EXP() {
        return new MultiLangEnumBridge("指定偏移年度的具体期间，比如1季度、1月等。", "FunctionItemEnum_31", "epm-eb-common");
    }

    private static MultiLangEnumBridge getSpecifiedPeriod() {
        return new MultiLangEnumBridge("指定期间", "FunctionItemEnum_29", "epm-eb-common");
    }

    private static MultiLangEnumBridge getLEVEL() {
        return new MultiLangEnumBridge("层级", "FunctionItemEnum_32", "epm-eb-common");
    }

    private static MultiLangEnumBridge getLEVEL_EXP() {
        return new MultiLangEnumBridge("此处支持录入1-30内的正整数", "FunctionItemEnum_33", "epm-eb-common");
    }

    private static MultiLangEnumBridge getRELATIONFUN() {
        return new MultiLangEnumBridge("关系函数", "FunctionItemEnum_34", "epm-eb-common");
    }

    private static MultiLangEnumBridge getDimGroup() {
        return new MultiLangEnumBridge("维度组合", "FunctionItemEnum_35", "epm-eb-common");
    }

    private static MultiLangEnumBridge getStringFun() {
        return new MultiLangEnumBridge("字符函数", "FunctionItemEnum_36", "epm-eb-common");
    }

    private static MultiLangEnumBridge getFixString() {
        return new MultiLangEnumBridge("固定字符", "FunctionItemEnum_37", "epm-eb-common");
    }

    private static MultiLangEnumBridge getNumLength() {
        return new MultiLangEnumBridge("数值", "FunctionItemEnum_38", "epm-eb-common");
    }

    private static MultiLangEnumBridge getOffset() {
        return new MultiLangEnumBridge("偏移量", "FunctionItemEnum_39", "epm-eb-common");
    }

    private static MultiLangEnumBridge getOFFSET_EXP() {
        return new MultiLangEnumBridge("默认为-1。手工录入整数值，当偏移量为负整数时，表示向前偏移；当偏移量为正整数时，表示向后偏移；当偏移量为0时，表示当前成员。", "FunctionItemEnum_40", "epm-eb-common");
    }


    /**
     * @return 规则函数对应的规则项
     */
    public static List<FunctionItemEnum> getItemByFunction(RuleFunctionEnum functionEnum) {
        // A null argument skips the scan and returns an empty list, not null.
        List<FunctionItemEnum> items = new ArrayList<>(16);
        if (functionEnum != null) {
            for (FunctionItemEnum itemEnum : FunctionItemEnum.values()) {
                // Scans this item's function array and compares with ==, which works because each
                // function is a single enum constant. For RecognitionSP, the result is ACCOUNT,
                // TAXRATECHECK, TAXRATE, RETURNLABEL, RETURNENTITY, RETURNSCALE and RETURNCYCLE.
                for (RuleFunctionEnum function : itemEnum.relatedFunction) {
                    if (function == functionEnum) {
                        items.add(itemEnum);
                        // Stops at the first match, so an item is added at most once even if its
                        // array lists the same function twice.
                        break;
                    }
                }
            }
        }
        // Returns a new mutable list on each call, so changing it does not affect other callers.
        return items;
    }

    /**
     * @return 规则函数对应的规则项
     */
    public static String[] getItemKeysByFunctionName(String functionName) {
        // Works like getItemByFunction but takes the function's constant name and returns item
        // keys instead of constants.
        List<String> itemKeys = new ArrayList<>(16);
        if (functionName != null && !functionName.equals("")) {
            // The name is resolved with RuleFunctionEnum.valueOf, so it must be the function's
            // constant name, such as "Concat". An item key will not match.
            RuleFunctionEnum functionEnum = RuleFunctionEnum.valueOf(functionName);
            if (functionEnum != null) {
                for (FunctionItemEnum itemEnum : FunctionItemEnum.values()) {
                    for (RuleFunctionEnum function : itemEnum.relatedFunction) {
                        if (function == functionEnum) {
                            // Stores the item key, for example "dimmember" for DIMEMBER, in
                            // declaration order.
                            itemKeys.add(itemEnum.getKey());
                            break;
                        }
                    }
                }
            }
        }
        // When nothing matches, or the name is null or empty, the result is an empty array.
        return itemKeys.toArray(new String[0]);
    }

    public static String[] getAllItemKey() {
        // The array has exactly one slot per constant, and the loop fills them in declaration
        // order, so no slot is left null.
        String[] keys = new String[values().length];
        int index = 0;
        for (FunctionItemEnum itemEnum : values()) {
            keys[index++] = itemEnum.key;
        }
        return keys;
    }

    /**
     * 通过key得到参数定义
     */
    public static FunctionItemEnum getItemByKey(String itemKey) {

        // Stays null when no key matches, so callers must check for null.
        FunctionItemEnum itemEnum = null;
        for (FunctionItemEnum item : FunctionItemEnum.values()) {
            // Calls equals on the argument, so a null itemKey throws NullPointerException. The
            // match is exact and case-sensitive against the key field, not the constant name.
            if (itemKey.equals(item.getKey())) {
                itemEnum = item;
                break;
            }
        }
        return itemEnum;
    }


    /**
     * Resolves the label through loadKDString on every call, so the text follows the current
     * language setting rather than a cached string.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * Resolves the help text the same way as getName, from the bridge stored for this field.
     */
    public String getExplain() {
        return explain.loadKDString();
    }

    public String getKey() {
        return key;
    }

    public boolean isCanInput() {
        return canInput;
    }

    public FunctionItemTypeEnum getItemType() {
        return itemType;
    }


}
