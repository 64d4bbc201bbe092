/*
 * Catalogues the built-in planning dimensions; each constant bundles a full number, a short code,
 * an EB member-tree form id and table, a sequence value, a localized display name, three flags,
 * and the matching BCM form id and table. The static methods scan the constants in declaration
 * order and return the first whose number, short code, form id or table matches. Unmatched input
 * gets null, the caller's own string, or a default: the user-defined form or table, which is
 * Project's, or true for the view check. BASE_DIMS is filled after every constant exists and feeds
 * only getEnumByNumberNew.
 */
package kd.epm.eb.common.enums;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.sdk.annotation.SdkDeprecated;

public enum SysDimensionEnum {

    /**
     * Arguments follow the constructor: number, short code, EB form, EB table, dseq, display name,
     * isEbDimension, isDeprecated, BCM form, hasView, BCM table; Entity thus has dseq 1, hasView
     * true and BCM table t_bcm_StructOfEnt.
     */
    Entity("Entity", "E", "epm_entitymembertree", "t_eb_StructOfEnt",1,getEntity(), true, false, "bcm_entitymembertree", true, "t_bcm_StructOfEnt"),

    Account("Account", "A", "epm_accountmembertree", "t_eb_StructOfAccount", 2,getAccount(), true, false, "bcm_accountmembertree", false, "t_bcm_StructOfAccount"),

    Year("Year", "FY", "epm_yearmembertree", "t_eb_StructOfFY", 4,getYear(), true, true, "bcm_fymembertree", false, "t_bcm_StructOfFY"),

    Period("Period", "P", "epm_periodmembertree", "t_eb_StructOfPeriod", 5,getPeriod(), true, true, "bcm_periodmembertree", false, "t_bcm_StructOfPeriod"),

    /**
     * BudgetPeriod is the only constant with isEbDimension false, so getBcmEbEntityMap skips it;
     * it also shares dseq 5 with Period.
     */
    BudgetPeriod("BudgetPeriod", "BP", "epm_bperiodmembertree", "t_eb_structofbperiod", 5,getBudgetPeriod(), false, false, "", false, ""),

    Version("Version", "V", "epm_versionmembertree", "t_eb_StructOfVersion", 6,getVersion(), true, false, "bcm_eb_versionmembertree", false, "t_bcm_StructOfVersion"),

    Currency("Currency", "C", "epm_currencymembertree", "t_eb_StructOfCurrency", 8,getCurrency(), true, false, "bcm_currencymembertree", false, "t_bcm_StructOfCurrency"),

    DataType("DataType", "DT", "epm_datatypemembertree", "t_eb_structofdatetype", 18,getDataType(), true, false, "eb_datetypemembertree", false, "t_bcm_structofdatetype"),

    ChangeType("ChangeType", "CT", "epm_changetypemembertree", "t_eb_structofchangetype", 10, getChangeType(),true, false, "bcm_changetypemembertree", true, "t_bcm_structofchangetype"),

    AuditTrail("AuditTrail", "AT", "epm_audittrialmembertree", "t_eb_StructOfAuditTrial", 9,getAuditTrail(), true, false, "bcm_audittrialmembertree", false, "t_bcm_StructOfAuditTrial"),

    Metric("Metric", "M", "epm_metricmembertree", "t_eb_structofmetric", 19, getMetric(),true, false, "eb_metricmembertree", false, "t_bcm_structofmetric"),

    InternalCompany("InternalCompany", "IC", "epm_icmembertree", "t_eb_structoficentity", 12,getInternalCompany(), true, false, "bcm_icmembertree", true, "t_bcm_structoficentity"),

    Project("Project", "PRO", "epm_userdefinedmembertree", "t_eb_structofdefined", 16,getProject(), true, false, "bcm_userdefinedmembertree", true, "t_bcm_structofdefined"),

    Scenario("Scenario", "S", "epm_scenemembertree", "t_eb_StructOfScene", 3, getScenario(),true, true, "bcm_scenemembertree", false, "t_bcm_StructOfScene"),

    Process("Process", "PR", "epm_processmembertree", "t_eb_StructOfProcess", 7,getProcess(), true, true, "bcm_processmembertree", false, "t_bcm_StructOfProcess"),

    /**
     * Sandbox is not added to BASE_DIMS, so getEnumByNumberNew never returns it.
     */
    Sandbox("Sandbox", "SB", "", "",20, getSandbox(),true, false, "", false, ""),//没有对应基础资料

    ;

    /**
     * The constant initializers call these static helpers while the class initializes; they read
     * no static field, so they work before BASE_DIMS is set.
     */
    private static MultiLangEnumBridge getSandbox() {
        return new MultiLangEnumBridge("沙盘","SysDimensionEnum_15","epm-eb-common");
    }

    private static MultiLangEnumBridge getProcess() {
        return new MultiLangEnumBridge("过程","SysDimensionEnum_14","epm-eb-common");
    }

    private static MultiLangEnumBridge getScenario() {
        return new MultiLangEnumBridge("情景","SysDimensionEnum_13","epm-eb-common");
    }

    private static MultiLangEnumBridge getProject() {
        return new MultiLangEnumBridge("项目","SysDimensionEnum_12","epm-eb-common");
    }

    private static MultiLangEnumBridge getInternalCompany() {
        return new MultiLangEnumBridge("往来组织","SysDimensionEnum_11","epm-eb-common");
    }

    private static MultiLangEnumBridge getMetric() {
        return new MultiLangEnumBridge("度量","SysDimensionEnum_10","epm-eb-common");
    }

    private static MultiLangEnumBridge getAuditTrail() {
        return new MultiLangEnumBridge("线索","SysDimensionEnum_9","epm-eb-common");
    }

    private static MultiLangEnumBridge getChangeType() {
        return new MultiLangEnumBridge("变动类型","SysDimensionEnum_8","epm-eb-common");
    }

    private static MultiLangEnumBridge getDataType() {
        return new MultiLangEnumBridge("数据类型","SysDimensionEnum_7","epm-eb-common");
    }

    private static MultiLangEnumBridge getCurrency() {
        return new MultiLangEnumBridge("币种","SysDimensionEnum_6","epm-eb-common");
    }

    private static MultiLangEnumBridge getVersion() {
        return new MultiLangEnumBridge("版本","SysDimensionEnum_5","epm-eb-common");
    }

    private static MultiLangEnumBridge getBudgetPeriod() {
        return new MultiLangEnumBridge("预算期间","SysDimensionEnum_4","epm-eb-common");
    }

    private static MultiLangEnumBridge getPeriod() {
        return new MultiLangEnumBridge("期间","SysDimensionEnum_3","epm-eb-common");
    }

    private static MultiLangEnumBridge getYear() {
        return new MultiLangEnumBridge("财年","SysDimensionEnum_2","epm-eb-common");
    }

    private static MultiLangEnumBridge getAccount() {
        return new MultiLangEnumBridge("科目","SysDimensionEnum_1","epm-eb-common");
    }

    private static MultiLangEnumBridge getEntity() {
        return new MultiLangEnumBridge("组织","SysDimensionEnum_0","epm-eb-common");
    }

    private final String number;
    private final String shortNumber;
    private final String memberTreemodel;    //树表单标识
    private final String memberTreetable;     //树表
    /**
     * Not a unique key: Period and BudgetPeriod both hold 5, so a lookup by dseq could not tell
     * them apart.
     */
    private final int dseq;    //序号

    /**
     * Set only in the constructor; getChineseName reads it through the bridge rather than storing
     * a plain string.
     */
    private MultiLangEnumBridge chineseName; //中文名称
    /**
     * False only for BudgetPeriod; controls which constants getBcmEbEntityMap includes.
     */
    private final boolean isEbDimension;

    /**
     * True for Year, Period, Scenario and Process.
     */
    private final boolean isDeprecated;
    //与Bcm和EB对应的字段
    private final String bcmMembermodel;
    private final String bcmMemberTreetable;
    /**
     * True for Entity, ChangeType, InternalCompany and Project; dimHasView reads it by number.
     */
    private final boolean hasView;

    /**
     * hasView is the tenth argument and the BCM table the eleventh, the reverse of the field
     * order, so a new constant must keep this order.
     */
    SysDimensionEnum(String number, String shortNumber, String memberTreemodel, String memberTreetable, int dseq, MultiLangEnumBridge chineseName,
                     boolean isEbDimension, boolean isDeprecated, String bcmMembermodel, boolean hasView, String bcmMemberTreetable) {
        this.number = number;
        this.shortNumber = shortNumber;
        this.memberTreemodel = memberTreemodel;
        this.memberTreetable = memberTreetable;
        this.dseq = dseq;
        this.chineseName = chineseName;
        this.isEbDimension = isEbDimension;
        this.isDeprecated = isDeprecated;
        this.bcmMembermodel = bcmMembermodel;
        this.hasView = hasView;
        this.bcmMemberTreetable = bcmMemberTreetable;
    }

    public boolean isDeprecated() {
        return isDeprecated;
    }

    @Deprecated
    public String getBcmMembermodel() {
        return bcmMembermodel;
    }

    @SdkDeprecated
    public String getNumber() {
        return number;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    @SdkDeprecated
    public String getMemberTreemodel() {
        return memberTreemodel;
    }

    public int getDseq() {
        return dseq;
    }

    public String getMemberTreetable() {
        return memberTreetable;
    }

    public boolean isEbDimension() {
        return isEbDimension;
    }

    /**
     * Calls loadKDString on every read instead of caching the result.
     */
    public String getChineseName() {
        return this.chineseName.loadKDString();
    }

    public boolean isHasView() {
        return hasView;
    }
    // end 与Bcm和EB对应的字段

    public static SysDimensionEnum getEnumByNumber(String number) {
        // Exact, case-sensitive match; equals on a null argument is false, so null input returns
        // null.
        for(SysDimensionEnum se : values()) {
            if(se.getNumber().equals(number)) {
                return se;
            }
        }
        return null;
    }

    public static SysDimensionEnum getEnumByNumberNew(String number) {
        // Scans BASE_DIMS instead of values(), so getEnumByNumberNew("Project") returns null while
        // getEnumByNumber("Project") returns Project; numbers are unique, so the set's order does
        // not change the result.
        for(SysDimensionEnum se : BASE_DIMS) {
            if(se.getNumber().equals(number)) {
                return se;
            }
        }
        return null;
    }

    /**
     * Same scan as getEnumByMemberTreemodel and getEnumByTreeNumber: it matches the EB form id,
     * not the number.
     */
    public static SysDimensionEnum getEnumNumber(String number) {
        for(SysDimensionEnum se : values()) {
            if(se.getMemberTreemodel().equals(number)) {
                return se;
            }
        }
        return null;
    }

    public static SysDimensionEnum getEnumByShortNumber(String number){
        for(SysDimensionEnum se : values()){
            // Exact match, so "P" finds Period only, never Process ("PR") or Project ("PRO"), and
            // "p" returns null.
            if(se.getShortNumber().equals(number)){
                return se;
            }
        }
        return null;
    }

    public static SysDimensionEnum getEnumByMemberTreemodel(String memberTreemodel) {
        for(SysDimensionEnum se : values()) {
            if(se.getMemberTreemodel().equals(memberTreemodel)) {
                return se;
            }
        }
        return null;
    }

    /**
     * 不区分大小写
     */
    public static SysDimensionEnum getEnumByNumberIgnoreCase(String number) {
        for(SysDimensionEnum se : values()) {
            // 注意 此处使用了equalsIgnoreCase
            if(se.getNumber().equalsIgnoreCase(number)) {
                return se;
            }
        }
        return null;
    }

    /**
     * 不区分大小写
     */
    public static String getNumberByLowerCaseNumber(String lowerNumber) {
        // Restores the declared casing, so "entity" yields "Entity"; a name with no match, null
        // included, is returned unchanged.
        for(SysDimensionEnum se : values()) {
            // 注意 此处使用了equalsIgnoreCase
            if(se.getNumber().equalsIgnoreCase(lowerNumber)) {
                return se.getNumber();
            }
        }
        return lowerNumber;
    }

    /**
     * The default for an unmatched number is the same form id Project holds, so custom dimensions
     * share Project's member tree.
     */
    public static String getMemberTreemodelByNumber(String number) {
        for(SysDimensionEnum se : values()) {
            if(se.getNumber().equals(number)) {
                return se.getMemberTreemodel();
            }
        }
        // 未匹配的维度按自定义维度处理
        return "epm_userdefinedmembertree";
    }

    /**
     * Mirrors getMemberTreemodelByNumber with tables; the default equals Project's table.
     */
    public static String getMemberTableByNumber(String number) {
        for(SysDimensionEnum se : values()) {
            if(se.getNumber().equals(number)) {
                return se.getMemberTreetable();
            }
        }
        // 未匹配的维度按自定义维度处理
        return "t_eb_structofdefined";
    }
    /**
     * 不区分大小写
     */
    public static String getMemberTreemodelByNumberIgnoreCase(String number) {
        for(SysDimensionEnum se : values()) {
            // 注意 此处使用了equalsIgnoreCase
            if(se.getNumber().equalsIgnoreCase(number)) {
                return se.getMemberTreemodel();
            }
        }
        // 未匹配的维度按自定义维度处理
        return "epm_userdefinedmembertree";
    }

    /**
     * A plain HashSet of 14 constants, every constant except Project and Sandbox.
     */
    public static final Set<SysDimensionEnum> BASE_DIMS;

    static {
        // Runs after all constants are built, since enum constants are initialized before the
        // class's other static initializers.
        BASE_DIMS = new HashSet<>();
        BASE_DIMS.add(Entity);
        BASE_DIMS.add(Account);
        BASE_DIMS.add(Year);
        BASE_DIMS.add(Period);
        BASE_DIMS.add(BudgetPeriod);
        BASE_DIMS.add(Version);
        BASE_DIMS.add(Currency);
        BASE_DIMS.add(DataType);
        BASE_DIMS.add(ChangeType);
        BASE_DIMS.add(AuditTrail);
        BASE_DIMS.add(Metric);
        BASE_DIMS.add(InternalCompany);
        BASE_DIMS.add(Scenario);
        BASE_DIMS.add(Process);
    }

    public static boolean include(String dimension){
        SysDimensionEnum[] ft = SysDimensionEnum.values();
        for (SysDimensionEnum t: ft) {
            // Case-insensitive, so include("entity") is true, and Project and Sandbox count as
            // system dimensions.
            if(t.getNumber().equalsIgnoreCase(dimension))
                return true;
        }
        return false;
    }

    /**
     * 扩展：ProjectAsUndefined为true时项目不视为系统维度（区分大小写）
     */
    public static boolean include(String dimension,boolean ProjectAsUndefined){
        // With false, this falls back to the case-insensitive version above, in which Project
        // counts.
        if(!ProjectAsUndefined)
            return include(dimension);

        SysDimensionEnum[] ft = SysDimensionEnum.values();
        for (SysDimensionEnum t: ft) {
            // Case-sensitive and skips Project: include("Project", true) and include("entity",
            // true) are both false, while include("Entity", true) is true.
            if(t.getNumber().equals(dimension) && t != Project)// 项目不当作系统维度
                return true;
        }
        return false;
    }

    public static SysDimensionEnum getEnumByTreeNumber(String number) {
        for(SysDimensionEnum se : values()) {
            if(se.getMemberTreemodel().equals(number)) {
                return se;
            }
        }
        return null;
    }

    /**
     * Compares BCM form ids, so "bcm_fymembertree" returns Year.
     */
    public static SysDimensionEnum getEnumByBcmTreeNumber(String number) {
        for(SysDimensionEnum se : values()) {
            if(se.getBcmMembermodel().equals(number)) {
                return se;
            }
        }
        return null;
    }

    /**
     * Builds a new map on each call, keyed by BCM form id with the EB form id as value, such as
     * bcm_entitymembertree to epm_entitymembertree; the BCM ids differ, so no entry overwrites
     * another.
     */
    public static Map<String, String> getBcmEbEntityMap() {
        Map<String, String> map =  new HashMap<>();
        SysDimensionEnum[] ebDims = SysDimensionEnum.values();
        for(SysDimensionEnum ebDim : ebDims) {
            if(ebDim.isEbDimension()) {
                map.put(ebDim.getBcmMembermodel(), ebDim.getMemberTreemodel());
            }
        }
        return map;
    }

    public static boolean dimHasView(String dimensionNumber) {
        SysDimensionEnum[] enums = SysDimensionEnum.values();
        for(SysDimensionEnum ebDim : enums) {
            // Case-insensitive: dimHasView("entity") is true, and dimHasView("Account") is false.
            if(ebDim.getNumber().equalsIgnoreCase(dimensionNumber)) {
                return ebDim.isHasView();
            }
        }
        // A number that matches no constant, such as a custom dimension, is treated as having a
        // view.
        return true;
    }

    @Deprecated
    public String getBcmMemberTreetable() {
        return bcmMemberTreetable;
    }

    /**
     * Returns a number string, not a constant, and matches tables case-insensitively, so
     * "T_EB_STRUCTOFENT" gives "Entity"; an unmatched table gives "Project", as custom dimensions
     * do elsewhere.
     */
    public static String getEnumByMemberTreeTable(String tableName) {
        for(SysDimensionEnum se : values()) {
            if(se.getMemberTreetable().equalsIgnoreCase(tableName)) {
                return se.getNumber();
            }
        }
        // 未匹配的维度按自定义维度处理
        return Project.getNumber();
    }

}
