/*
 * Shared keys and dimension-number lists for version copy: selector field keys, key prefixes,
 * cache keys and groups of system dimension numbers.
 */
package kd.epm.eb.common.versioncopy;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * f7_key lowercases system dimension numbers with Locale.ROOT so the keys do not depend on the
 * default locale, then appends customize1 to customize19. Arrays.asList makes every list here
 * fixed-size, so add and remove throw.
 */
public class CopyConstent {

    // f7-key
    public final static List<String> f7_key = Arrays.asList(SysDimensionEnum.Entity.getNumber().toLowerCase(Locale.ROOT),
            SysDimensionEnum.Account.getNumber().toLowerCase(Locale.ROOT),
            SysDimensionEnum.BudgetPeriod.getNumber().toLowerCase(Locale.ROOT),
            SysDimensionEnum.ChangeType.getNumber().toLowerCase(Locale.ROOT),
            SysDimensionEnum.InternalCompany.getNumber().toLowerCase(Locale.ROOT),
            SysDimensionEnum.Currency.getNumber().toLowerCase(Locale.ROOT),
            SysDimensionEnum.DataType.getNumber().toLowerCase(Locale.ROOT),
            SysDimensionEnum.Metric.getNumber().toLowerCase(Locale.ROOT),
            "customize1", "customize2", "customize3", "customize4", "customize5",
            "customize6", "customize7", "customize8", "customize9", "customize10",
            "customize11", "customize12", "customize13", "customize14", "customize15",
            "customize16", "customize17", "customize18", "customize19"

    );
    public final static String SRC_PREFIX = "src_";
    public final static String TAR_PREFIX = "tar_";


    public final static String CACHE_DIMWITHF7KEY = "cache_dimWithF7Key";
    public final static String VARIATION = "variation";

    // 维度成员视图key
    public final static String CACHE_MEMBER_VIEW = "cacheMemberView";
    // 科目默认数据集
    public final static String CACHE_ACCOUNT_DATASET = "cacheAccountDataSet";

    /**
    * @Description 需要动态选过滤条件的维度
     */
    public final static List<String> DEFAULT_DIM = Arrays.asList(SysDimensionEnum.DataType.getNumber()
            ,SysDimensionEnum.BudgetPeriod.getNumber());

    /**
    * @Description 需要动态选过滤条件的维度
     */
    public final static List<String> DEFAULT_FILTER_DIM = Arrays.asList(SysDimensionEnum.Version.getNumber()
            ,SysDimensionEnum.AuditTrail.getNumber(),SysDimensionEnum.Metric.getNumber());

    /**
     * This list and the two above keep the five or so dimension numbers as SysDimensionEnum
     * returns them, not lowercased like f7_key.
     */
    public final static List<String> CHECK_LOCK_DIM = Arrays.asList(SysDimensionEnum.BudgetPeriod.getNumber()
            ,SysDimensionEnum.Version.getNumber(),SysDimensionEnum.DataType.getNumber()
            ,SysDimensionEnum.AuditTrail.getNumber(),SysDimensionEnum.Entity.getNumber());
}
