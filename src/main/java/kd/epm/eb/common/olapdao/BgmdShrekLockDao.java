/*
 * Reads data-lock rules from a cube through named server functions. Both public queries go through
 * execute, which opens a fresh connection to the model's database and cube, runs one function with
 * a parameter bag and returns the "result" entry of its reply. The connection is closed in
 * finally, even when the call throws. Rule names come back as a JSON string array. A single rule
 * comes back as a JSON object keyed by dimension number, and it is reshaped into a LockRuleInfo
 * whose lists follow the LOCK_DIMS order.
 */
package kd.epm.eb.common.olapdao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 多维库数据锁定规则查询
 */
public final class BgmdShrekLockDao {

    /**
     * 锁定规则成员的维度顺序: 0 预算期间, 1 版本, 2 数据类型, 3 审计线索, 4 组织
     */
    private static final String[] LOCK_DIMS = {SysDimensionEnum.BudgetPeriod.getNumber(), SysDimensionEnum.Version.getNumber(),
            SysDimensionEnum.DataType.getNumber(), SysDimensionEnum.AuditTrail.getNumber(), SysDimensionEnum.Entity.getNumber()};

    private static final BgmdShrekLockDao INSTANCE = new BgmdShrekLockDao();

    private BgmdShrekLockDao() {
    }

    public static BgmdShrekLockDao getInstance() {
        return INSTANCE;
    }

    /**
     * cube 上全部锁定规则名称(锁定方案的规则以 "方案id_" 开头)
     */
    public List<String> getCubeLockRuleNames(Model model, String cubeNumber) {
        String result = execute(model, cubeNumber, "getDataLockNames", new PropertyBag());
        // The server may answer with empty text or the literal text "null" when the cube has no
        // rules. Both give an empty, modifiable list instead of being parsed.
        if (StringUtils.isBlank(result) || "null".equals(result)) {
            return new ArrayList<>(0);
        }
        return JSON.parseArray(result, String.class);
    }

    /**
     * 锁定规则的成员范围, 规则不存在时为空列表
     */
    public List<LockRuleInfo> getCubeLockRule(Model model, String cubeNumber, String ruleName) {
        PropertyBag bag = new PropertyBag();
        bag.set("lockName", ruleName);
        String result = execute(model, cubeNumber, "getDataLock", bag);
        if (StringUtils.isBlank(result) || "null".equals(result)) {
            // An unknown rule returns Collections.emptyList(), which is immutable, so callers must
            // not add to it.
            return Collections.emptyList();
        }
        JSONObject range = JSON.parseObject(result);
        LockRuleInfo info = new LockRuleInfo();
        // Iterating LOCK_DIMS rather than the JSON keys fixes the list positions. A result holding
        // only the period dimension's array gives five lists with only index 0 filled. Keys
        // outside LOCK_DIMS are ignored.
        for (String dim : LOCK_DIMS) {
            List<String> members = range.containsKey(dim) ? range.getJSONArray(dim).toJavaList(String.class) : Collections.emptyList();
            // Copying into a new ArrayList gives each position a mutable list of its own,
            // including when the dimension is absent.
            info.getMembers().add(new ArrayList<>(members));
        }
        return Collections.singletonList(info);
    }

    private String execute(Model model, String cubeNumber, String function, PropertyBag bag) {
        OlapConnection conn = null;
        try {
            conn = ConnectionManager.getInstance().openConnection(ConnectionManager.getInstance().getDataSource(model), cubeNumber);
            // Only the "result" entry of the function's reply map is read.
            return new OlapCommand(conn, new FunctionCommandInfo(function, bag)).executeFunction().get("result");
        } finally {
            ShrekOlapUtils.close(conn);
        }
    }

    public static class LockRuleInfo {

        /**
         * getCubeLockRule fills this with one list per LOCK_DIMS entry, where index i holds the
         * members of LOCK_DIMS[i]. getMembers hands out this live list.
         */
        private final ArrayList<ArrayList<String>> members = new ArrayList<>(LOCK_DIMS.length);

        public ArrayList<ArrayList<String>> getMembers() {
            return members;
        }
    }
}
