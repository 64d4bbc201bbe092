/*
 * Checks how AnalyzeRangeUtils turns member conditions on the Entity dimension of
 * TestModel.sample() into sets of member numbers. Each test mixes a range condition, a property
 * condition and a removal, then compares the union, the intersection and the default combination.
 * The first test also registers a report variable in t_eb_reportvar and resolves it from
 * caller-supplied variable values. The second test uses the formula condition type with a view id.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.pojo.CustomAttributeRelationTypeEnum;

class AnalyzeRangeUtilsTest {

    /**
     * Range code of RangeEnum.ALL, as the string the conditions store.
     */
    private static final String ALL = String.valueOf(RangeEnum.ALL.getIndex());

    private static Set<String> set(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    /**
     * Fills a condition of either type. A non-null propLongNumber such as Region!South marks it as
     * a property condition; otherwise number and range select the members.
     */
    private static <T extends kd.epm.eb.common.f7.MemberCondition> T cond(T c, String number, String range, String propLongNumber, boolean remove) {
        c.setNumber(number);
        c.setRange(range);
        c.setProp(propLongNumber != null);
        c.setLongnumber(propLongNumber);
        c.setRemoveBoolean(remove);
        return c;
    }

    @Test
    void conditionsToMembersWithPropertiesRemovalsAndVariables() {
        TestModel m = TestModel.sample();
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(m.modelId);
        MemberPropCache props = MemberPropCacheService.getOrCreate(m.modelId);
        // E1 with range ALL, members whose Region property is South, and E12 alone removed.
        List<kd.epm.eb.common.f7.MemberCondition> conds = Arrays.asList(
                cond(new kd.epm.eb.common.f7.MemberCondition(), "E1", ALL, null, false),
                cond(new kd.epm.eb.common.f7.MemberCondition(), null, null, "Region!South", false),
                cond(new kd.epm.eb.common.f7.MemberCondition(), "E12", String.valueOf(RangeEnum.ONLY.getIndex()), null, true));
        // With union the three parts give {E1, E11, E21}. With the eighth argument true and no
        // relation type the result is {E11, E21}, and with intersection it is empty.
        assertEquals(set("E1", "E11", "E21"), AnalyzeRangeUtils.analyzeMemberConditionToMember("Entity", 0L, conds, cache, props,
                null, null, false, CustomAttributeRelationTypeEnum.union, new HashMap<>(), true));
        assertEquals(set("E11", "E21"), AnalyzeRangeUtils.analyzeMemberConditionToMember("Entity", 0L, conds, cache, props,
                null, null, true, null, new HashMap<>(), true));
        assertEquals(Collections.emptySet(), AnalyzeRangeUtils.analyzeMemberConditionToMember("Entity", 0L, conds, cache, props,
                null, null, false, CustomAttributeRelationTypeEnum.intersection, new HashMap<>(), true));

        // a report variable stands for the members given in varValues
        String var = "VarEnt" + m.modelId;
        // The variable number includes the model id so it is distinct per model, and the row ties
        // it to the Entity dimension id.
        DB.execute(BgBaseConstant.epm, "insert into t_eb_reportvar(fid, fbizmodelid, fnumber, fdimensionid) values(?,?,?,?)",
                new Object[]{DB.genGlobalLongId(), m.bizModelId, var, m.dims.get("Entity")});
        List<kd.epm.eb.common.f7.MemberCondition> varConds = Collections.singletonList(
                cond(new kd.epm.eb.common.f7.MemberCondition(), var, String.valueOf(RangeEnum.DIRECTSUB.getIndex()), null, false));
        // Maps Entity, then the variable number, to the members the variable stands for, here E2.
        Map<String, Map<String, Set<String>>> varValues = Collections.singletonMap("Entity", Collections.singletonMap(var, set("E2")));
        // DIRECTSUB on the variable expands E2 to {E2, E21}.
        assertEquals(set("E2", "E21"), AnalyzeRangeUtils.getMemberList(null, varConds, cache, props, "Entity", 0L, varValues, null, new HashMap<>(), false));
        // With no value supplied for the variable, the call fails with KDBizException.
        assertThrows(KDBizException.class, () -> AnalyzeRangeUtils.getMemberList(null, varConds, cache, props, "Entity", 0L,
                new HashMap<>(), null, new HashMap<>(), false));
    }

    @Test
    void formulaConditionsInAView() {
        TestModel m = TestModel.sample();
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(m.modelId);
        MemberPropCache props = MemberPropCacheService.getOrCreate(m.modelId);
        MemberCondition e2 = cond(new MemberCondition(), "E2", ALL, null, false);
        // The view id is passed as the string form of the EV1 view's id.
        e2.setViewId(String.valueOf(m.ids.get("EV1")));
        // E2 with ALL in view EV1, members whose Region property is North, and E21 with ALL
        // removed.
        List<MemberCondition> conds = Arrays.asList(e2, cond(new MemberCondition(), null, null, "Region!North", false),
                cond(new MemberCondition(), "E21", ALL, null, true));
        // Intersection leaves {E11} and union gives {E2, E11, E21}; with no relation type and the
        // last flag true the result is {E11, E21}.
        assertEquals(set("E11"), AnalyzeRangeUtils.analyzeMemberConditionToMember2("Entity", conds, "intersection", cache, props, null, false));
        assertEquals(set("E2", "E11", "E21"), AnalyzeRangeUtils.analyzeMemberConditionToMember2("Entity", conds, "union", cache, props, null, false));
        assertEquals(set("E11", "E21"), AnalyzeRangeUtils.analyzeMemberConditionToMember2("Entity", conds, null, cache, props, null, true));
    }
}
