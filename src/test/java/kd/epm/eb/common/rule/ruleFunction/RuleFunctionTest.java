/*
 * Exercises rule functions built through RuleFunctionFactory on one shared model. It covers each
 * enum name's class and bean-JSON round trip, parse text of nested functions, the stored entity
 * row, the static reference scope, the members resolved for a current cell, and member-quote
 * records. One-time setup extends the sample model and writes one text cell into DS3's cube; the
 * tests then only read the static model and cache. fn builds each function, and nested ones are
 * passed as their JSON with a childIsFun flag.
 */
package kd.epm.eb.common.rule.ruleFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.olap.server.OlapServer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.ConnectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Business-rule functions on the sample model of {@link TestModel} plus a BudgetPeriod dimension
 * (BudgetPeriod > FY2023 > FY2023.Q1 ; FY2024 > FY2024.Q1) and E11 shown as "SE11".
 * Dataset DS3 (Entity, Account, AuditTrail, Metric) holds A2; its cube holds "E21" at (E11, A2, EntityInput, MText).
 */
class RuleFunctionTest {

    /**
     * Set once by model() before any test runs and only read afterwards; m supplies the member,
     * dimension and view ids used in expected values.
     */
    static TestModel m;
    static IModelCacheHelper cache;
    /**
     * ds1 is the sample dataset that ctx names as the current cell's dataset. ds3 is the added
     * DS3, whose id is part of its cube's name.
     */
    static long ds1;
    static long ds3;

    @BeforeAll
    static void model() {
        // Members, data types and the dataset are written to the database first. The model cache
        // is loaded only after that, and the cube is filled last.
        m = TestModel.sample();
        m.dim("BudgetPeriod");
        // After the dimension name come (member, parent) pairs, with the root's parent null.
        // FY2024.Q1 is ctx's current period, and YearValue with offset -1 reaches the FY2023
        // branch.
        m.members("BudgetPeriod", "BudgetPeriod", null, "FY2023", "BudgetPeriod", "FY2023.Q1", "FY2023",
                "FY2024", "BudgetPeriod", "FY2024.Q1", "FY2024");
        m.dim("Metric");
        m.members("Metric", "Metric", null, "MText", "Metric");
        // Data type 5 makes MText a text metric, so the cube cell at MText can hold the string
        // "E21" written at the end of this method.
        DB.execute(BgBaseConstant.epm, "update t_eb_member set fdatatype = '5' where fid = ?", new Object[]{m.id("Metric.MText")});
        // GetNumber returns this shown number rather than E11. That is why Concat of "E" and
        // GetNumber(E11) yields "ESE11" in refScopes.
        DB.execute(BgBaseConstant.epm, "update t_eb_member set fshownumber = 'SE11' where fid = ?", new Object[]{m.id("Entity.E11")});
        ds3 = m.dataset("DS3", m.bizModelId, "Entity", "Account", "AuditTrail", "Metric");
        // The realMembers cases that reach A2 through a dimgroup expect the "E21" text this method
        // stores in DS3's cube.
        m.inDataset("Account", ds3, "A2");
        cache = ModelCacheContext.getOrCreate(m.modelId);
        ds1 = m.ids.get("DS1");
        // For a ds3 id of 1001 the cube is named "CUBEDS31001".
        String cube = "CUBE" + "DS3" + ds3;
        // Insertion order is kept because the same key set goes to the writer below as the cube's
        // dimension list.
        Map<String, List<String>> dims = new LinkedHashMap<>();
        dims.put("Entity", Arrays.asList("Entity", "E1", "E11", "E12", "E2", "E21"));
        dims.put("Account", Arrays.asList("Account", "A1", "A11", "A12", "A2"));
        dims.put("AuditTrail", Arrays.asList("ATTotal", "EntityInput", "ATAdjust"));
        dims.put("Metric", Arrays.asList("Metric", "MText"));
        OlapServer.get().createCube(ConnectionManager.getInstance().getDataSource(cache.getModelobj()).getDatabase(), cube, dims);
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(cache, cube, new ArrayList<>(dims.keySet()), Collections.emptyList())) {
            Map<String, String> cell = new LinkedHashMap<>();
            cell.put("Entity", "E11");
            cell.put("Account", "A2");
            cell.put("AuditTrail", "EntityInput");
            cell.put("Metric", "MText");
            // This is the only stored value. The dimgroup cases in realMembers cut or extend it:
            // Left with length 2 gives "E2", Right with length 2 gives "21", and Concat with "X"
            // gives "E21X".
            writer.addValue(new BGCell(cell, "E21"), null);
        }
    }

    /** A function built from name, key and parameters (key, value pairs). */
    static RuleFunction fn(String name, Object... kv) {
        // Parameters come as an even-length list of String keys, each followed by its value; an
        // odd length fails at kv[i + 1]. LinkedHashMap keeps the given order, which fixes the key
        // order of the JSON info string.
        Map<String, Object> vals = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            vals.put((String) kv[i], kv[i + 1]);
        }
        // For example, fn("Parent", "dimensionlist", "Entity") yields key "kParent", info
        // {"dimensionlist":"Entity"} and type Parent. The "k" prefix is what the round trip and
        // parse texts expect back.
        return RuleFunctionFactory.getFunction("k" + name, SerializationUtils.toJsonString(vals), name);
    }

    /**
     * The same bean JSON feeds fromJsonString round trips and serves as the value of a parameter
     * that holds a nested function.
     */
    static String json(RuleFunction f) {
        return SerializationUtils.toJsonString(f);
    }

    static String range(MemberCondition... conditions) {
        // Encodes the conditions as a Base64-serialized list, the form the dimmemberrange
        // parameter carries.
        return SerializationUtils.serializeToBase64(new ArrayList<>(Arrays.asList(conditions)));
    }

    static MemberCondition cond(String number, int range, boolean remove) {
        // The name is the number plus "n", and the range code is passed on as a string. The remove
        // flag makes a condition an exclusion, so range(cond("E1", 40, false), cond("E12", 10,
        // true)) resolves to E1 and E11.
        MemberCondition c = new MemberCondition(number, number + "n", String.valueOf(range));
        c.setRemoveBoolean(remove);
        return c;
    }

    static String dimGroup(String key, String dim, String number) {
        // Builds the dimgroup JSON by hand, with one referenced member, its id and the EV1 view
        // id; %d needs both ids to be integral. In parse text the group shows as MBR:[memberKey].
        return String.format("{\"memberKey\":\"%s\",\"refDimMembers\":[{\"dimNumber\":\"%s\",\"number\":\"%s\",\"id\":%d,\"viewId\":%d}]}",
                key, dim, number, m.id(dim + "." + number), m.ids.get("EV1"));
    }

    static Set<String> set(String... s) {
        // A HashSet, so comparisons ignore the order in which a function returns members.
        return new HashSet<>(Arrays.asList(s));
    }

    static AnalyzeRealMemContext ctx(String dim) {
        // The current cell is E11, A11, EntityInput in dataset ds1, with FY2024.Q1 as current
        // period. dim names the dimension being resolved; the flag and remaining maps are the same
        // for every case.
        Map<String, Set<String>> curr = new HashMap<>();
        curr.put("Entity", set("E11"));
        curr.put("BudgetPeriod", set("FY2024.Q1"));
        Map<String, String> left = new HashMap<>();
        left.put("Entity", "E11");
        left.put("Account", "A11");
        left.put("AuditTrail", "EntityInput");
        return new AnalyzeRealMemContext(cache, new HashMap<>(), dim, curr, left, ds1, false, new HashMap<>(), new HashMap<>());
    }

    /** Every name through the factory, its subclass, and back from the bean JSON. */
    @ParameterizedTest
    @EnumSource(RuleFunctionEnum.class)
    void factoryAndJson(RuleFunctionEnum e) {
        // Every name gets the same parameters, so the level value checked at the end is present
        // for each.
        RuleFunction f = fn(e.getName(), "dimensionlist", "Entity", "level", 2);
        f.setBizRuleId(5L);
        // These five names have no subclass of their own and come back as the base RuleFunction.
        // Every other name maps to its name plus "RuleFunction".
        boolean generic = Arrays.asList("IsChild", "Count", "RecognitionP", "RecognitionPC", "RecognitionSP").contains(e.getName());
        assertEquals(generic ? "RuleFunction" : e.getName() + "RuleFunction", f.getClass().getSimpleName());
        assertSame(f.getClass(), RuleFunctionFactory.getFunction(e.getName()).getClass());
        // The round trip keeps class, key, rule id and parameters. The show string stays null
        // because none was set.
        RuleFunction back = RuleFunctionFactory.fromJsonString(json(f));
        assertSame(f.getClass(), back.getClass());
        assertEquals("k" + e.getName(), back.getFunctionKey());
        assertEquals(5L, back.getBizRuleId());
        assertNull(back.getFunctionShowStr());
        assertEquals(2, back.<Integer>getValue("level"));
    }

    /** The error path of the factory; parameters and their compressed form; show text round trip. */
    @Test
    void parametersAndErrors() {
        // Name lookup is case-sensitive: "parent" is rejected with KDBizException, while "Parent"
        // works.
        assertThrows(KDBizException.class, () -> RuleFunctionFactory.getFunction("parent"));
        RuleFunction f = fn("Parent", "dimensionlist", "Entity");
        f.setValue("dimmember", "E1");
        assertEquals("E1", f.getValue("dimmember"));
        // The info string lists parameters in insertion order, including dimmember added later by
        // setValue.
        assertEquals("{\"dimensionlist\":\"Entity\",\"dimmember\":\"E1\"}", f.getFunctionInfoStr());
        // Both the function's own compressed string and one made from its info string decode to
        // the same values. An empty input decodes to null, and a null input compresses to "".
        assertEquals(f.getAllVals(), RuleFunctionUtils.getAllVals(f.getCompFuncInfoStr()));
        assertEquals(f.getAllVals(), RuleFunctionUtils.getAllVals(RuleFunctionUtils.getCompressFunctionInfoStr(f.getFunctionInfoStr())));
        assertNull(RuleFunctionUtils.getAllVals(""));
        assertEquals("", RuleFunctionUtils.getCompressFunctionInfoStr(null));
        // A Base64 string that does not decode to a compressed object raises KDBizException.
        assertThrows(KDBizException.class, () -> RuleFunctionUtils.getObject("bm90IGd6aXA="));
        f.setFunctionShowStr("Parent(Entity,E1)");
        // A show string set without a leading "@" has one in front after the JSON round trip.
        assertEquals("@Parent(Entity,E1)", RuleFunctionFactory.fromJsonString(json(f)).getFunctionShowStr());
    }

    static Stream<Arguments> parseTexts() {
        String curr = json(fn("CurrMBR", "dimensionlist", "Entity"));
        String getNum = json(fn("GetNumber", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true));
        String parent = json(fn("Parent", "dimensionlist", "Entity", "dimmember", "E1"));
        return Stream.of(
                Arguments.of(fn("Ancestor", "dimensionlist", "Entity", "dimmember", "E11", "level", 2), "@Ancestor[kAncestor](Entity,`E11`,2)"),
                Arguments.of(fn("Parent", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true),
                        "@Parent[kParent](Entity,@CurrMBR[kCurrMBR](Entity))"),
                Arguments.of(fn("Children", "dimensionlist", "Entity", "dimmember", "E1"), "@Children[kChildren](Entity,SimpleMemberSetFun)"),
                Arguments.of(fn("List", "dimensionlist", "Entity", "dimmemberrange", "x"), "@List[kList](Entity,RangeMemberSetFun)"),
                Arguments.of(fn("XRange", "dimensionlist", "Entity", "dimmember", "E1", "dimensionlist2", "Account", "dimmember2", "A1"),
                        "@XRange[kXRange](Entity,`E1`,Account,`A1`)"),
                Arguments.of(fn("Member", "dimensionlist", "Entity", "stringfun", getNum, "childIsFun", true),
                        "@Member[kMember](Entity,@GetNumber[kGetNumber](Entity,@CurrMBR[kCurrMBR](Entity)))"),
                Arguments.of(fn("Left", "dimgroup", dimGroup("g1", "Account", "A2"), "numlength", 2), "@Left[kLeft](MBR:[g1],2)"),
                Arguments.of(fn("Concat", "fixstring", "A", "fixstring2", "B"), "@Concat[kConcat]('A','B')"),
                Arguments.of(fn("GetName", "dimensionlist", "Entity", "dimmember", "E11"), "@GetName[kGetName](Entity,`E11`)"),
                Arguments.of(fn("IsAttribute", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "North"),
                        "@IsAttribute[kIsAttribute](Entity,`Region`,`North`)"),
                Arguments.of(fn("Attribute", "dimensionlist", "Entity", "attribute", "Region", "childIsFunByAttributeVal", true,
                        "attributeval", json(fn("GetAttribute", "dimensionlist", "Entity", "dimmember", "E11", "attribute", "Region"))),
                        "@Attribute[kAttribute](Entity,RangeMemberSetFun,`Region`,@GetAttribute[kGetAttribute](Entity,`E11`,`Region`))"),
                Arguments.of(fn("Date", "period", "FY2024.Q1"), "@Date[kDate](`FY2024.Q1`)"),
                Arguments.of(fn("Date", "datetime", "2024-03-15"), "@Date[kDate]('2024-03-15')"),
                Arguments.of(fn("YearValue", "account", "A11", "yearoffset", "-1", "specifiedperiod", "Q1", "relationfun", parent),
                        "@YearValue[kYearValue](`A11`,-1,Q1,@Parent[kParent](Entity,`E1`))"));
    }

    /** Parse text of function trees. */
    @ParameterizedTest
    @MethodSource("parseTexts")
    void parseText(RuleFunction f, String expected) {
        assertEquals(expected, f.genNewFunParseStr());
    }

    /** The stored row of a function, saved and read back. */
    @Test
    void storedRow() {
        RuleFunction f = fn("Parent", "dimensionlist", "Entity", "dimmember", "E1");
        f.setBizRuleId(4242L);
        f.setFunctionShowStr("@Parent(Entity,E1)");
        // The row carries type, key, info string, rule id and show string, each checked against
        // the row read back by its id.
        DynamicObject row = f.toDynamicObj();
        SaveServiceHelper.save(new DynamicObject[]{row});
        DynamicObject read = QueryServiceHelper.queryOne("eb_rulefunctionsentity", "functiontype,functionkey,functioninfostr,ruleid,functionshowstr",
                new QFilter("id", "=", row.getLong("id")).toArray());
        assertEquals("Parent", read.getString("functiontype"));
        assertEquals("kParent", read.getString("functionkey"));
        assertEquals(f.getFunctionInfoStr(), read.getString("functioninfostr"));
        assertEquals(4242L, read.getLong("ruleid"));
        assertEquals("@Parent(Entity,E1)", read.getString("functionshowstr"));
    }

    /**
     * Expected scopes with E11, A11 and FY2024.Q1 as current: Relative of the root gives the
     * leaves E11, E12, E21; Ancestor two levels up from E11 gives E1; Prior with offset 1 over
     * {E1, E11} gives E11. Left and Right cut fixed text only when numlength is given, so
     * Left("E21X", 3) is "E21". Right(GetName(E21), 4) gives "name", the last four characters of
     * E21's name.
     */
    static Stream<Arguments> refScopes() {
        String curr = json(fn("CurrMBR", "dimensionlist", "Entity"));
        String list = range(cond("E1", 40, false), cond("E12", 10, true));
        return Stream.of(
                Arguments.of(fn("CurrMBR", "dimensionlist", "Entity"), set("E11")),
                Arguments.of(fn("Children", "dimensionlist", "Entity", "dimmember", "E1"), set("E11", "E12")),
                Arguments.of(fn("Relative", "dimensionlist", "Entity", "dimmember", "Entity"), set("E11", "E12", "E21")),
                Arguments.of(fn("Parent", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true), set("E1")),
                Arguments.of(fn("Ancestor", "dimensionlist", "Entity", "dimmember", "E11", "level", 2), set("E1")),
                Arguments.of(fn("Sibling", "dimensionlist", "Entity", "dimmember", "E11"), set("E12")),
                Arguments.of(fn("List", "dimensionlist", "Entity", "dimmemberrange", list), set("E1", "E11")),
                Arguments.of(fn("Prior", "dimensionlist", "Entity", "dimmemberrange", list, "offset", 1), set("E11")),
                Arguments.of(fn("XRange", "dimensionlist", "Entity", "dimmember", "E2", "dimensionlist2", "Account", "dimmember2", "A1"), set("E2")),
                Arguments.of(fn("Member", "dimensionlist", "Entity", "stringfun",
                        json(fn("GetNumber", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true)), "childIsFun", true), set("E11")),
                Arguments.of(fn("Member", "dimensionlist", "Account", "dimgroup", dimGroup("g", "Entity", "E1")), set("A11")),
                Arguments.of(fn("Left", "fixstring", "E21X", "numlength", 3), set("E21")),
                Arguments.of(fn("Left", "fixstring", "E21X"), set("E21X")),
                Arguments.of(fn("Right", "fixstring", "XE21"), set("XE21")),
                Arguments.of(fn("Right", "stringfun", json(fn("GetName", "dimensionlist", "Entity", "dimmember", "E21")),
                        "childIsFun", true, "numlength", 4), set("name")),
                Arguments.of(fn("Concat", "fixstring", "E", "stringfun2", json(fn("GetNumber", "dimensionlist", "Entity", "dimmember", "E11")),
                        "childIsFun2", true), set("ESE11")),
                Arguments.of(fn("Concat", "fixstring", "E21"), set("E21")),
                Arguments.of(fn("Attribute", "dimensionlist", "Entity", "dimmemberrange", range(cond("Entity", 40, false)),
                        "attribute", "Region", "attributeval", "North"), set("E1", "E11", "E12")),
                Arguments.of(fn("IsAttribute", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "South"), set("E21")),
                Arguments.of(fn("GetAttribute", "dimensionlist", "Entity", "dimmember", "E11", "attribute", "Region"), set("E11")),
                Arguments.of(fn("Date", "period", "FY2024.Q1"), set("FY2024.Q1")),
                Arguments.of(fn("YearValue", "account", "A11", "yearoffset", "-1", "specifiedperiod", "Q1"), set("FY2023.Q1")),
                Arguments.of(fn("IsChild", "dimensionlist", "Entity", "dimmember", "E1"), set("E1")));
    }

    /** The static reference scope of each function (Attribute: its filtered members). */
    @ParameterizedTest
    @MethodSource("refScopes")
    void refScope(RuleFunction f, Set<String> expected) {
        Map<String, Set<String>> left = new HashMap<>();
        left.put("Entity", set("E11"));
        left.put("Account", set("A11"));
        left.put("BudgetPeriod", set("FY2024.Q1"));
        Map<Long, Map<String, Long>> dimViewMap = new HashMap<>();
        FunctionRefMember ref = f.genRefMemberFirst(left, cache, new HashMap<>(), new HashMap<>(), dimViewMap);
        // Attribute's result is its filtered set, which is compared instead of getMembers. For the
        // North case that set is E1, E11 and E12.
        assertEquals(expected, f instanceof AttributeRuleFunction ? ref.getFilterMembers() : ref.getMembers());
    }

    /** An all-member result is expanded from the dimension's view; an attribute value from a nested GetAttribute. */
    @Test
    void refScopeAllMembersAndNestedAttribute() {
        // With an empty current map, CurrMBR on AuditTrail has no current member. The result is
        // expanded to the three members of the dimension's view.
        FunctionRefMember ref = fn("CurrMBR", "dimensionlist", "AuditTrail")
                .genRefMemberFirst(new HashMap<>(), cache, new HashMap<>(), new HashMap<>(), new HashMap<>());
        assertEquals(set("ATTotal", "EntityInput", "ATAdjust"), ref.getMembers());
        // The attribute value comes from the nested GetAttribute(E21, Region), so the Region
        // filter keeps only E21, both as static scope and for the current cell.
        RuleFunction attr = fn("Attribute", "dimensionlist", "Entity", "dimmemberrange", range(cond("Entity", 40, false)),
                "attribute", "Region", "childIsFunByAttributeVal", true,
                "attributeval", json(fn("GetAttribute", "dimensionlist", "Entity", "dimmember", "E21", "attribute", "Region")));
        assertEquals(set("E21"), attr.genRefMemberFirst(new HashMap<>(), cache, new HashMap<>(), new HashMap<>(), new HashMap<>()).getFilterMembers());
        assertEquals(set("E21"), attr.analyzeRealMember(ctx("Entity")));
        // genRefMember takes no view map. YearValue marks its result as all members, keeps A11 as
        // its account reference, and reports its CurrMBR relation as a loop.
        FunctionRefMember yv = fn("YearValue", "account", "A11", "yearoffset", "-1", "specifiedperiod", "Q1",
                "relationfun", json(fn("CurrMBR", "dimensionlist", "Entity"))).genRefMember(new HashMap<>(), cache, new HashMap<>(), new HashMap<>());
        assertTrue(yv.isAllMember());
        assertEquals(set("A11"), yv.getOtherFuncRefMem().getMembers());
        assertTrue(yv.getOtherFuncRefMem2().isLoop());
    }

    /**
     * Worked cases for current E11: Parent and Sibling give E1 and E12, and Concat of "E" and
     * GetName(E11) gives "EE11 name". Parent of the root gives no member, so Concat over it is
     * empty, and Prior with offset "-1" gives E1. IsChild(E1) keeps E11 and IsChild(E2) nothing.
     * YearValue with offset -1 and Y gives FY2023 on BudgetPeriod and A11 on Account; with
     * relation Parent(E21) it gives E2 on Entity.
     */
    static Stream<Arguments> realMembers() {
        String curr = json(fn("CurrMBR", "dimensionlist", "Entity"));
        String list = range(cond("E1", 40, false), cond("E12", 10, true));
        return Stream.of(
                Arguments.of("Entity", fn("Parent", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true), set("E1")),
                Arguments.of("Entity", fn("Sibling", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true), set("E12")),
                Arguments.of("Entity", fn("Member", "dimensionlist", "Entity", "dimgroup", dimGroup("g", "Account", "A2")), set("E21")),
                Arguments.of("Entity", fn("Left", "dimgroup", dimGroup("g", "Account", "A2"), "numlength", 2), set("E2")),
                Arguments.of("Entity", fn("Left", "dimgroup", dimGroup("g", "Account", "A2")), set("E21")),
                Arguments.of("Entity", fn("Right", "dimgroup", dimGroup("g", "Account", "A2"), "numlength", 2), set("21")),
                Arguments.of("Entity", fn("Concat", "dimgroup", dimGroup("g", "Account", "A2"), "fixstring2", "X"), set("E21X")),
                Arguments.of("Entity", fn("Concat", "fixstring", "E", "stringfun2",
                        json(fn("GetName", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true)), "childIsFun2", true), set("EE11 name")),
                Arguments.of("Entity", fn("Concat", "stringfun", json(fn("Parent", "dimensionlist", "Entity", "dimmember", "Entity")), "childIsFun", true), set()),
                Arguments.of("Entity", fn("Prior", "dimensionlist", "Entity", "dimmemberrange", list, "offset", "-1"), set("E1")),
                Arguments.of("Entity", fn("IsAttribute", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "North"), set("E11")),
                Arguments.of("Account", fn("GetAttribute", "dimensionlist", "Entity", "dimmember", curr, "childIsFun", true, "attribute", "Region"),
                        set("North")),
                Arguments.of("Entity", fn("Date", "memberfun", "BudgetPeriod"), set("2024-01-01")),
                Arguments.of("Entity", fn("IsChild", "dimensionlist", "Entity", "dimmember", "E1"), set("E11")),
                Arguments.of("Entity", fn("IsChild", "dimensionlist", "Entity", "dimmember", "E2"), set()),
                Arguments.of("Entity", fn("Date", "datetime", "/OADate(45000)/"), set("2023-03-15")),
                Arguments.of("BudgetPeriod", fn("YearValue", "account", "A11", "yearoffset", "-1", "specifiedperiod", "Y"), set("FY2023")),
                Arguments.of("Account", fn("YearValue", "account", "A11", "yearoffset", "-1", "specifiedperiod", "Y"), set("A11")),
                Arguments.of("Entity", fn("YearValue", "account", "A11", "yearoffset", "0", "specifiedperiod", "Y",
                        "relationfun", json(fn("Parent", "dimensionlist", "Entity", "dimmember", "E21"))), set("E2")));
    }

    /** The members each function yields for the current cell (cube reads for Member, Left, Right, Concat). */
    @ParameterizedTest
    @MethodSource("realMembers")
    void realMember(String dim, RuleFunction f, Set<String> expected) {
        assertEquals(expected, f.analyzeRealMember(ctx(dim)));
    }

    /** Member-quote records: members, properties, property values, views. */
    @Test
    void memberQuotes() {
        // dimViewMap maps the Entity dimension id to its view numbers and ids; allvals_view_number
        // picks the EV1 entry.
        long entity = m.dims.get("Entity");
        long view = m.ids.get("EV1");
        Map<Long, Map<String, Long>> dimViewMap = new HashMap<>();
        dimViewMap.put(entity, Collections.singletonMap("EV1", view));
        // An Ancestor quote records the given member E11, not the resolved ancestor. It also
        // records the model id, the two passed ids as control-range and resource ids, and BizRule
        // as resource type.
        List<MemberQuoteDao> q = fn("Ancestor", "dimensionlist", "Entity", "dimmember", "E11", "level", 1, "allvals_view_number", "EV1")
                .genFunctionRefQuote(m.modelId, 1L, 2L, dimViewMap);
        assertEquals(Collections.singletonList(m.id("Entity.E11")), q.get(0).getMemberIds());
        assertEquals(Arrays.asList(m.modelId, 1L, entity, MemberQuoteResourceEnum.BizRule, 2L), Arrays.asList(q.get(0).getModelId(),
                q.get(0).getBizCtrlRangeId(), q.get(0).getDimensionId(), q.get(0).getResourceType(), q.get(0).getResourceId()));
        assertEquals(Collections.singletonMap(m.id("Entity.E11"), view), q.get(0).getMemberViewMap());
        // A dimgroup quote records the referenced member A2 with the view id carried in the
        // dimGroup JSON.
        q = fn("Member", "dimensionlist", "Entity", "dimgroup", dimGroup("g", "Account", "A2")).genFunctionRefQuote(m.modelId, 1L, 2L, dimViewMap);
        assertEquals(Collections.singletonMap(m.id("Account.A2"), view), q.get(0).getMemberViewMap());
        // With an empty dimgroup or stringfun and only fixed text, these functions produce no
        // quote.
        for (RuleFunction f : Arrays.asList(fn("Member", "dimensionlist", "Entity", "dimgroup", "", "fixstring", "E11"),
                fn("Left", "stringfun", "", "fixstring", "E11", "numlength", 2), fn("Concat", "fixstring", "E", "dimgroup2", ""),
                fn("Right", "stringfun", "", "fixstring", "E11", "numlength", 2))) {
            assertTrue(f.genFunctionRefQuote(m.modelId, 1L, 2L, dimViewMap).isEmpty());
        }
        // An Attribute quote yields three records in order: the range members, the attribute
        // Region, and its value.
        q = fn("Attribute", "dimensionlist", "Entity", "dimmemberrange", range(cond("E1", 40, false)), "attribute", "Region", "attributeval", "North")
                .genFunctionRefQuote(m.modelId, 1L, 2L, dimViewMap);
        assertEquals(Arrays.asList(MemberTypeEnum.MEMBER, MemberTypeEnum.ATTRIBUTE, MemberTypeEnum.ATTRIBUTEVALUE),
                Arrays.asList(q.get(0).getMemberType(), q.get(1).getMemberType(), q.get(2).getMemberType()));
        assertEquals(Collections.singletonList(m.ids.get("Region")), q.get(1).getMemberIds());
        // A nonexistent attribute value such as "Nowhere" leaves a single record.
        q = fn("IsAttribute", "dimensionlist", "Entity", "attribute", "Region", "attributeval", "Nowhere").genFunctionRefQuote(m.modelId, 1L, 2L, dimViewMap);
        assertEquals(1, q.size());
        // A YearValue quote lists its account A11 first, then the member E12 and attribute Region
        // of its nested GetAttribute.
        q = fn("YearValue", "account", "A11", "yearoffset", "-1", "specifiedperiod", "Q1", "relationfun",
                json(fn("GetAttribute", "dimensionlist", "Entity", "dimmember", "E12", "attribute", "Region"))).genFunctionRefQuote(m.modelId, 1L, 2L, dimViewMap);
        assertEquals(Arrays.asList(m.id("Account.A11"), m.id("Entity.E12"), m.ids.get("Region")),
                Arrays.asList(q.get(0).getMemberIds().get(0), q.get(1).getMemberIds().get(0), q.get(2).getMemberIds().get(0)));
        // A Date on a period quotes that period member's id.
        assertEquals(m.id("BudgetPeriod.FY2024.Q1"), fn("Date", "period", "FY2024.Q1").genFunctionRefQuote(m.modelId, 1L, 2L, dimViewMap)
                .get(0).getMemberIds().get(0));
    }
}
