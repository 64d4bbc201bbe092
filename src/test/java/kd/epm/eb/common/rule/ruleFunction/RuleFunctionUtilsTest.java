/*
 * Tests RuleFunctionUtils against the model cache and cube built by RuleFunctionTest. Its static
 * helpers fn, json, cond, range and set build rule functions, serialised sub-functions, member
 * conditions and string sets. Each test passes hand-built function trees or condition lists
 * through one group of utilities and checks the resulting keys, members, view ids, cells, periods
 * or date text. All tests share RuleFunctionTest.cache and RuleFunctionTest.m, so the @BeforeAll
 * hook must run before any of them.
 */
package kd.epm.eb.common.rule.ruleFunction;

import static kd.epm.eb.common.rule.ruleFunction.RuleFunctionTest.cond;
import static kd.epm.eb.common.rule.ruleFunction.RuleFunctionTest.fn;
import static kd.epm.eb.common.rule.ruleFunction.RuleFunctionTest.json;
import static kd.epm.eb.common.rule.ruleFunction.RuleFunctionTest.range;
import static kd.epm.eb.common.rule.ruleFunction.RuleFunctionTest.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.epm.eb.algo.olap.impl.DimensionImpl;
import kd.epm.eb.algo.olap.impl.MemberImpl;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.common.olapdao.BGCell;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RuleFunctionUtils on the model and cube of {@link RuleFunctionTest}.
 */
class RuleFunctionUtilsTest {

    @BeforeAll
    static void model() {
        // Builds the shared model only when RuleFunctionTest has not built it already, so either
        // test class can run first without a second build.
        if (RuleFunctionTest.cache == null) {
            RuleFunctionTest.model();
        }
    }

    /** Walking a nested function tree. */
    @Test
    void treeWalks() {
        // The CurrMBR call is serialised to JSON and passed as the dimmember argument of
        // GetNumber. This gives a tree from Concat through GetNumber down to CurrMBR, plus a
        // second branch from Concat to Left.
        String curr = json(fn("CurrMBR", "dimensionlist", "Entity"));
        RuleFunction concat = fn("Concat", "stringfun", json(fn("GetNumber", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true)),
                "childIsFun", true, "stringfun2", json(fn("Left", "fixstring", "AB", "numlength", 1)), "childIsFun2", true);
        Map<String, RuleFunction> byKey = new HashMap<>();
        // Collects every nested sub-function under the key "k" plus its name; the root Concat is
        // not added, so exactly three keys result.
        RuleFunctionUtils.putInChildFun(byKey, concat);
        assertEquals(set("kGetNumber", "kCurrMBR", "kLeft"), byKey.keySet());
        // Children come back as their specific subclass, not as a plain RuleFunction.
        assertTrue(byKey.get("kCurrMBR") instanceof CurrMBRRuleFunction);
        // The IRuleFunction overload is expected to carry the root's biz rule id 9 onto each
        // collected child, so all three entries report 9.
        concat.setBizRuleId(9L);
        Map<String, IRuleFunction> stamped = new HashMap<>();
        RuleFunctionUtils.putInChildFun(stamped, (IRuleFunction) concat);
        assertEquals(3, stamped.values().stream().filter(f -> f.getBizRuleId() == 9L).count());
        List<RuleFunction> found = new ArrayList<>();
        // Appends each sub-function named CurrMBR to found; found is reused below, so its size
        // accumulates across calls.
        RuleFunctionUtils.getFunctionsByChildFun(found, concat, "CurrMBR");
        assertEquals(1, found.size());
        // Here the nested function sits under attributeval, paired with the
        // childIsFunByAttributeVal flag rather than childIsFun, and all three walkers are expected
        // to reach it.
        RuleFunction attr = fn("Attribute", "dimensionlist", "Entity", "attribute", "Region", "childIsFunByAttributeVal", true,
                "attributeval", json(fn("GetAttribute", "dimensionlist", "Entity", "dimmember", "E21", "attribute", "Region")));
        RuleFunctionUtils.putInChildFun(byKey, attr);
        RuleFunctionUtils.putInChildFun(stamped, (IRuleFunction) attr);
        RuleFunctionUtils.getFunctionsByChildFun(found, attr, "GetAttribute");
        // found holds 2 because it still contains the CurrMBR match from the earlier search.
        assertTrue(byKey.containsKey("kGetAttribute") && stamped.containsKey("kGetAttribute") && found.size() == 2);
        // Reads the dimension number out of a serialised function; empty input gives an empty
        // string rather than an exception.
        assertEquals("Entity", RuleFunctionUtils.getRelationDimNumber(curr));
        assertEquals("", RuleFunctionUtils.getRelationDimNumber(""));
    }

    /** Member-range conditions to display text and to member numbers. */
    @Test
    void rangeConditions() {
        // Each condition renders as its member text plus a range label, conditions are joined by
        // commas, and one built with true as the third argument is wrapped in Remove(...).
        assertEquals("E1n.本身及所有下级,Remove(E12n.仅本身)",
                RuleFunctionUtils.getFunctionShowString(Arrays.asList(cond("E1", 40, false), cond("E12", 10, true))));
        // An empty list and a list holding only a removal are both rejected with KDBizException.
        assertThrows(KDBizException.class, () -> RuleFunctionUtils.getFunctionShowString(Collections.emptyList()));
        assertThrows(KDBizException.class, () -> RuleFunctionUtils.getFunctionShowString(Collections.singletonList(cond("E1", 10, true))));
        RuleFunction list = fn("List", "dimmemberrange", range(cond("E1", 40, false), cond("E12", 10, true)));
        // Members matched by E1 with range code 40, minus E12 with range code 10, come to {E1,
        // E11} in the test model.
        assertEquals(set("E1", "E11"), RuleFunctionUtils.getRangeMembers(RuleFunctionTest.cache, 0L, "Entity", list));
        RuleFunction periods = fn("List", "dimmemberrange", range(cond("FY2024", 40, false)));
        // The same code 40 on the BudgetPeriod dimension expands FY2024 to itself and FY2024.Q1.
        assertEquals(set("FY2024", "FY2024.Q1"), RuleFunctionUtils.getRangeMembers(RuleFunctionTest.cache, 0L, "BudgetPeriod", periods));
        // A null function gives an empty set instead of failing.
        assertTrue(RuleFunctionUtils.getRangeMembers(RuleFunctionTest.cache, 0L, "Entity", null).isEmpty());
    }

    /** Members the engine does not calculate are dropped in place. */
    @Test
    void notCalcMembers() {
        Set<String> ct = set("Occupation", "Execute", "Budget");
        // Filters the set in place: under ChangeType, Occupation and Execute are dropped and
        // Budget stays.
        RuleFunctionUtils.removeNotCalcMembers("ChangeType", ct);
        assertEquals(set("Budget"), ct);
        Map<String, Set<String>> scope = new HashMap<>();
        scope.put("AuditTrail", set("BudgetOccupation", "EntityInput"));
        scope.put("Entity", set("Execute"));
        // The map overload works per dimension key. BudgetOccupation is dropped from AuditTrail,
        // but Execute under Entity survives, so dropping depends on the dimension and not on the
        // member number alone.
        RuleFunctionUtils.removeNotCalcMembers(scope);
        assertEquals(set("EntityInput"), scope.get("AuditTrail"));
        assertEquals(set("Execute"), scope.get("Entity"));
        // The same per-dimension check for one left-side member: Occupation counts as not
        // calculated under ChangeType only.
        assertTrue(RuleFunctionUtils.leftMainMemberIsNotCalc("ChangeType", "Occupation"));
        assertFalse(RuleFunctionUtils.leftMainMemberIsNotCalc("Entity", "Occupation"));
    }

    /** Rule view numbers to view ids; missing view data asks for an upgrade. */
    @Test
    void viewIds() {
        // Id of the Entity view numbered EV1 in the shared test model.
        long view = RuleFunctionTest.m.ids.get("EV1");
        Set<String> scopeDims = set("Entity");
        Set<String> viewDims = set("Entity");
        // The JSON maps dimension numbers to view numbers. Each resolved dimension is also removed
        // from both passed-in sets, which is why both are empty afterwards.
        assertEquals(Collections.singletonMap("Entity", view),
                RuleFunctionUtils.getRuleViewMapByViewNumber(RuleFunctionTest.cache, "{\"Entity\":\"EV1\"}", scopeDims, "R1", viewDims));
        assertTrue(scopeDims.isEmpty() && viewDims.isEmpty());
        // A view dimension, here Account, with no entry in the JSON is an error rather than being
        // skipped.
        assertThrows(KDBizException.class, () -> RuleFunctionUtils.getRuleViewMapByViewNumber(RuleFunctionTest.cache, "{\"Entity\":\"EV1\"}",
                set(), "R1", set("Account")));
        // With empty JSON any view dimension still listed is an error; with no view dimensions the
        // result is just an empty map.
        assertThrows(KDBizException.class, () -> RuleFunctionUtils.getRuleViewMapByViewNumber(RuleFunctionTest.cache, "", set(), "R1", set("Entity")));
        assertTrue(RuleFunctionUtils.getRuleViewMapByViewNumber(RuleFunctionTest.cache, "", set(), "R1", set()).isEmpty());
        Map<String, Object> vals = Collections.singletonMap("allvals_view_number", "EV1");
        // The view number is read from vals under the given key and resolved to its id.
        assertEquals(view, RuleFunctionUtils.getDimensionViewId(vals, "Entity", Collections.emptyMap(), "allvals_view_number",
                RuleFunctionTest.m.modelId, RuleFunctionTest.m.dims.get("Entity")));
        // When vals has no view number, the id 7 comes from the per-dimension map instead.
        assertEquals(7L, RuleFunctionUtils.getDimensionViewId(Collections.emptyMap(), "Entity", Collections.singletonMap("Entity", 7L),
                "allvals_view_number", RuleFunctionTest.m.modelId, Collections.singletonMap("EV1", view)));
    }

    /** Cube reads of a dataset; filters on dimensions outside the dataset are dropped. */
    @Test
    void cubeRead() {
        Map<String, Set<String>> filter = new HashMap<>();
        filter.put("Entity", set("E11"));
        filter.put("Account", set("A2"));
        filter.put("Version", set("V1"));
        // Exactly one cell matches. Its value is the text E21 and its member map names the metric
        // MText, so the cell carries its string value.
        List<BGCell> cells = RuleFunctionUtils.queryList(RuleFunctionTest.cache, RuleFunctionTest.ds3, filter);
        assertEquals(1, cells.size());
        assertEquals("E21", cells.get(0).getValue());
        assertEquals("MText", cells.get(0).getMemberMap().get("Metric"));
        filter.put("Entity", set("E12"));
        // Changing only the Entity filter to E12 empties the result, so filters on the dataset's
        // own dimensions still apply.
        assertTrue(RuleFunctionUtils.queryList(RuleFunctionTest.cache, RuleFunctionTest.ds3, filter).isEmpty());
    }

    /** YearValue budget periods. */
    @Test
    void yearValuePeriods() {
        Map<String, Object> vals = new HashMap<>();
        vals.put("yearoffset", "-1");
        vals.put("specifiedperiod", "Q1");
        // With offset -1 and specified period Q1, both FY2024.Q1 and FY2024 map to FY2023.Q1, and
        // the two results collapse into one set entry.
        assertEquals(set("FY2023.Q1"), RuleFunctionUtils.getYearValueBpNumberSet(RuleFunctionTest.cache, vals, set("FY2024.Q1", "FY2024")));
        // Specified period Y selects the year member itself, giving FY2023.
        vals.put("specifiedperiod", "Y");
        assertEquals(set("FY2023"), RuleFunctionUtils.getYearValueBpNumberSet(RuleFunctionTest.cache, vals, set("FY2024.Q1")));
        // Offset -2 yields no period in the test model, so the set is empty.
        vals.put("yearoffset", "-2");
        assertTrue(RuleFunctionUtils.getYearValueBpNumberSet(RuleFunctionTest.cache, vals, set("FY2024.Q1")).isEmpty());
        // Without yearoffset the method returns an empty set instead of throwing.
        vals.remove("yearoffset");
        assertTrue(RuleFunctionUtils.getYearValueBpNumberSet(RuleFunctionTest.cache, vals, set("FY2024.Q1")).isEmpty());
    }

    /** Date-typed values: "/OADate(n)/" text and date metrics inside an expression. */
    @Test
    void dateValues() {
        // getValueStrByDateType is called on a RuleFunction, so any function instance serves;
        // Parent is used here without arguments.
        RuleFunction f = fn("Parent");
        // OADate counts days from 1899-12-30, so 1.5 is noon on 1899-12-31 and only the date part
        // is kept. Text without the /OADate(...)/ wrapper comes back unchanged.
        assertEquals("1899-12-31", f.getValueStrByDateType("/OADate(1.5)/"));
        assertEquals("12.5", f.getValueStrByDateType("12.5"));
        // 1710504000000 ms since the epoch is 2024-03-15 12:00 UTC, so it formats as 2024-03-15 in
        // any time zone within twelve hours of UTC.
        BigDecimal noon = BigDecimal.valueOf(1710504000000L);
        // A member of dimension M with datatype 4 turns the value into date text. Datatype 1, or
        // datatype 4 on an Entity member, returns the value untouched.
        assertEquals("2024-03-15", RuleFunctionUtils.getDateMemberValueObject(calc(metric("M", "4")), null, noon));
        assertEquals(noon, RuleFunctionUtils.getDateMemberValueObject(calc(metric("M", "1")), null, noon));
        assertEquals(noon, RuleFunctionUtils.getDateMemberValueObject(calc(metric("Entity", "4")), null, noon));
        // A null expression yields null rather than the raw value.
        assertNull(RuleFunctionUtils.getDateMemberValueObject(null, null, noon));
        // The data-type index strings are exactly 1 through 6.
        assertEquals(set("1", "2", "3", "4", "5", "6"), RuleFunctionUtils.getMetDataTypeEnumIndexStrSet());
    }

    /**
     * Builds a bare member of a new dimension with only its datatype property set, which is all
     * the date check reads.
     */
    private static MemberImpl metric(String dim, String datatype) {
        MemberImpl member = new MemberImpl(new DimensionImpl(dim));
        member.setProperty("datatype", datatype);
        return member;
    }

    /** An expression whose only sub-expression yields the given member. */
    private static Calc calc(Object member) {
        // Innermost expression: it ignores the evaluator, returns the member and has no
        // sub-expressions.
        Calc sub = new Calc() {
            public Calc[] getCalcs() {
                return new Calc[0];
            }

            public Object evaluate(Evaluator evaluator) {
                return member;
            }
        };
        // The outer expression evaluates to null, so the date helper can find the member only by
        // looking into getCalcs. Passing a null evaluator is fine because neither expression reads
        // it.
        return new Calc() {
            public Calc[] getCalcs() {
                return new Calc[]{sub};
            }

            public Object evaluate(Evaluator evaluator) {
                return null;
            }
        };
    }
}
