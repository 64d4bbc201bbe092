/*
 * Checks DataLockChecker against lock rules held in an OLAP cube. The test stores a lock case for
 * a business model, creates the dataset's cube and adds rules named after the case id. It then
 * asks the checker about single cells, member scopes and a full check. cell, scope and rule turn
 * positional member lists into maps keyed by the five dimensions in DIMS.
 */
package kd.epm.eb.common.bgmddatalock.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.olap.server.Cube;
import kd.bos.olap.server.OlapServer;
import kd.epm.eb.common.bgmddatalock.domain.DataLockCheckResult;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.olapdao.ConnectionManager;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class DataLockCheckerTest {

    /**
     * Dimension order shared by the helpers: the n-th member passed to cell, scope or rule belongs
     * to the n-th name here.
     */
    private static final String[] DIMS = {"BudgetPeriod", "Version", "DataType", "AuditTrail", "Entity"};

    private static Map<String, String> cell(String... members) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < DIMS.length; i++) {
            map.put(DIMS[i], members[i]);
        }
        return map;
    }

    /**
     * Each argument is a comma-separated member list, so "P1,P3" puts both periods in the scope.
     */
    private static Map<String, Set<String>> scope(String... members) {
        Map<String, Set<String>> map = new HashMap<>();
        for (int i = 0; i < DIMS.length; i++) {
            map.put(DIMS[i], new HashSet<>(Arrays.asList(members[i].split(","))));
        }
        return map;
    }

    private static Map<String, List<String>> rule(String... members) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        // Filled from the last dimension to the first, so the LinkedHashMap hands each rule to the
        // cube in the reverse of DIMS order.
        for (int i = DIMS.length - 1; i >= 0; i--) {
            map.put(DIMS[i], Arrays.asList(members[i].split(",")));
        }
        return map;
    }

    @Test
    void lockCaseRulesInTheCubeDecideWhatIsLocked() {
        TestModel tm = new TestModel("LM" + System.nanoTime());
        for (String dim : DIMS) {
            tm.dim(dim);
        }
        long bizModel = DB.genGlobalLongId();
        // The returned dataset id also names the cube created below.
        long dataset = tm.dataset("LDS", bizModel, DIMS);
        Map<String, List<String>> dims = new LinkedHashMap<>();
        dims.put("BudgetPeriod", Arrays.asList("P1", "P2", "P3"));
        dims.put("Version", Arrays.asList("V1", "V2"));
        dims.put("DataType", Arrays.asList("Budget"));
        dims.put("AuditTrail", Arrays.asList("EntityInput"));
        dims.put("Entity", Arrays.asList("E1", "E2", "E3"));
        long caseId = DB.genGlobalLongId();
        // This row ties the case to the model and business model; initByBizModel is expected to
        // find it and apply only rules whose names start with its id.
        DB.execute(BgBaseConstant.epm, "insert into t_bgmd_datalockcase(fid, fmodel, fbizmodel) values(?,?,?)",
                new Object[]{caseId, tm.modelId, bizModel});
        Cube cube = OlapServer.get().createCube(ConnectionManager.getInstance().getDataSource(
                ModelCacheContext.getOrCreate(tm.modelId).getModelobj()).getDatabase(), "CUBELDS" + dataset, dims);
        cube.addDataLock(caseId + "_1", rule("P1", "V1", "Budget", "EntityInput", "E1"));
        cube.addDataLock(caseId + "_2", rule("P2,P3", "V1", "Budget", "EntityInput", "E2"));
        // This rule's prefix, 999, belongs to no stored case, and the checker must ignore it, so
        // the E3 cell asserted below stays unlocked.
        cube.addDataLock("999_1", rule("P1", "V2", "Budget", "EntityInput", "E3"));

        DataLockChecker checker = DataLockChecker.initByBizModel(tm.modelId, bizModel);
        assertFalse(checker.isEmpty());
        assertTrue(checker.isDataLock(cell("P1", "V1", "Budget", "EntityInput", "E1")));
        // The array form takes members in DIMS order; P3 falls inside the P2,P3 rule for E2.
        assertTrue(checker.isDataLock(new String[]{"P3", "V1", "Budget", "EntityInput", "E2"}));
        assertFalse(checker.isDataLock(cell("P1", "V1", "Budget", "EntityInput", "E2")));
        assertFalse(checker.isDataLock(cell("P1", "V2", "Budget", "EntityInput", "E3")));
        assertEquals(Pair.of(true, caseId), checker.isDataLockWithCase(cell("P2", "V1", "Budget", "EntityInput", "E2")));
        // An unlocked cell reports false with case id 0.
        assertEquals(Pair.of(false, 0L), checker.isDataLockWithCase(cell("P2", "V2", "Budget", "EntityInput", "E2")));

        // The scope is locked because one of its combinations, P1, V1, E1, matches the first rule,
        // though the others match none.
        assertTrue(checker.isDataLockScope(scope("P1,P3", "V1,V2", "Budget", "EntityInput", "E3,E1")));
        assertFalse(checker.isDataLockScope(scope("P1", "V1", "Budget", "EntityInput", "E3")));
        // Of the eight combinations here (2 periods × 2 versions × 2 entities), only P1, V1, E1 is
        // locked, so the result names the case and narrows the locked range to those three
        // members.
        DataLockCheckResult result = checker.check(scope("P1,P2", "V1,V2", "Budget", "EntityInput", "E1,E3"));
        assertTrue(result.isLocked());
        assertEquals(caseId, result.getLockedSchemeId());
        assertEquals(Arrays.asList("P1"), result.getLockedMemberRange().get("BudgetPeriod"));
        assertEquals(Arrays.asList("V1"), result.getLockedMemberRange().get("Version"));
        assertEquals(Arrays.asList("E1"), result.getLockedMemberRange().get("Entity"));
        // The first rule covers P1 only, so P3 with E1 is free.
        assertFalse(checker.check(scope("P3", "V1", "Budget", "EntityInput", "E1")).isLocked());
    }
}
