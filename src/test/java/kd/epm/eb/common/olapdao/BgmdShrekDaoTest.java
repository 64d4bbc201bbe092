/*
 * Runs BgmdShrekDao against a new TestCube in each test. Cells are written through the save helper
 * and read back as a whole into a map keyed by the Entity|Account|Metric member numbers. The tests
 * cover range reads with parent roll-up, distinct queries and their row limit, and deletion. They
 * also cover rounding, clamping, increment and text length on write, as well as data locks. Float
 * reads with OR filters, fetch limits, calculation rules, virtual members computed in a sandbox,
 * the sandbox lifecycle, added child members and the per-cell transaction trace are tested too.
 * Model parameters BG075, BG078 and BG094 are changed directly in t_eb_modelparam to switch
 * behaviour.
 */
package kd.epm.eb.common.olapdao;

import static kd.epm.eb.common.olapdao.TestCube.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.AggOperators;
import kd.bos.olap.dataSources.OlapServerRuntimeException;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.constant.BgConstant;
import kd.epm.eb.common.shrek.exception.OlapFeildOverException;

import org.junit.jupiter.api.Test;

class BgmdShrekDaoTest {

    /**
     * One shared DAO; each test keeps its data apart by using its own TestCube.
     */
    private static final BgmdShrekDao DAO = BgmdShrekDao.getInstance();
    /**
     * Selection order for reads. The map keys follow it, as in E11|A12|MMoney.
     */
    private static final List<String> ALL = Arrays.asList("Entity", "Account", "Metric");

    /**
     * Parses each Dim=a,b argument into a sorted member set per dimension and keeps the dimensions
     * in their given order. Every argument must have this form.
     */
    private static Map<String, Set<String>> range(String... dimMembers) {
        Map<String, Set<String>> map = new LinkedHashMap<>();
        for (String dm : dimMembers) {
            String[] p = dm.split("=");
            map.put(p[0], new TreeSet<>(Arrays.asList(p[1].split(","))));
        }
        return map;
    }

    /** "member|member|..." of the selected dimensions -> value. */
    private static Map<String, Object> rows(BgmdOlapReader reader, List<String> dims) {
        // Sorted, so key sets compare equal whatever order the reader returns. The try block
        // closes the reader when the loop ends or throws.
        Map<String, Object> result = new TreeMap<>();
        try (BgmdOlapReader r = reader) {
            while (r.hasNext()) {
                // The key joins the values of the cell's member map, and the assertions expect
                // them in the order of dims.
                BGCell c = BGCells.of(r.next(), dims);
                result.put(String.join("|", c.getMemberMap().values()), c.getValue());
            }
        }
        return result;
    }

    private static Map<String, Object> readAll(TestCube c, String... filter) {
        // Passes a copy of ALL because a read can rewrite its select list, as the float read test
        // shows.
        return rows(DAO.read(c.model, c.cubeNumber, range(filter), new ArrayList<>(ALL), new OlapReadOption()), ALL);
    }

    private static void save(TestCube c, OlapWriteOption option, BGCell... cells) {
        // Every cell saved through this helper has Entity and Account varying, with Metric fixed
        // to MMoney.
        BgmdOlapWriter writer = DAO.save(c.cache, c.cubeNumber, Arrays.asList("Entity", "Account"),
                Collections.singletonList(new FixMember("Metric", "MMoney")), option);
        for (BGCell cell : cells) {
            // Cells built without a metric get MMoney, so callers pass only Entity and Account.
            cell.getMemberMap().putIfAbsent("Metric", "MMoney");
            writer.addValue(cell, null);
        }
        // The tests read values back only after the writer is closed.
        writer.close();
    }

    private static BigDecimal n(String v) {
        return new BigDecimal(v);
    }

    @Test
    void saveReadDistinctAndDeleteRange() {
        TestCube c = new TestCube();
        save(c, null, cell(n("10"), "Entity", "E11", "Account", "A11"), cell(n("20"), "Entity", "E11", "Account", "A12"),
                cell(n("5"), "Entity", "E12", "Account", "A11"));
        Map<String, Object> all = readAll(c, "Metric=MMoney");
        assertEquals(3, all.size());
        assertEquals(n("20"), all.get("E11|A12|MMoney"));
        // filter inside a dimension, and a parent rolled up from its children
        assertEquals(Collections.singleton("E12|A11|MMoney"), readAll(c, "Entity=E12", "Account=A11,A12").keySet());
        // E1 is the parent of E11 and E12, so for A11 it rolls up 10 + 5 = 15.
        assertEquals(n("15"), readAll(c, "Entity=E1", "Account=A11").get("E1|A11|MMoney"));

        // Distinct returns one member array per value. Sorting makes the comparison independent of
        // the order they come back in.
        assertEquals(Arrays.asList("[E11]", "[E12]"), DAO.distinct(c.model, c.cubeNumber, Collections.singletonList("Entity"),
                range("Metric=MMoney")).stream().map(Arrays::toString).sorted().collect(java.util.stream.Collectors.toList()));
        Map<String, Long> counts = new HashMap<>();
        // E11 holds two cells and E12 holds one, which gives counts of 2 and 1.
        DAO.distinctCount(c.model, c.cubeNumber, "Entity", range("Metric=MMoney")).forEach(p -> counts.put(p.getLeft(), p.getRight()));
        assertEquals(2L, counts.get("E11"));
        assertEquals(1L, counts.get("E12"));
        // BG075 rows at most
        DB.execute(BgBaseConstant.epm, "update t_eb_modelparam set fvalue = '1' where fmodel = ? and fnumber = 'BG075'", new Object[]{c.tm.modelId});
        assertThrows(KDBizException.class, () -> DAO.distinct(c.model, c.cubeNumber, Collections.singletonList("Entity"), range("Metric=MMoney")));
        assertThrows(KDBizException.class, () -> DAO.distinctCount(c.model, c.cubeNumber, "Entity", range("Metric=MMoney")));

        // Deleting E11 across both accounts leaves only the E12 cell.
        DAO.delete(c.model, c.cubeNumber, range("Entity=E11", "Account=A11,A12", "Metric=MMoney"));
        assertEquals(Collections.singleton("E12|A11|MMoney"), readAll(c, "Metric=MMoney").keySet());
    }

    @Test
    void writerRoundsClampsDeletesAndChecksText() {
        TestCube c = new TestCube();
        // Writes a string value, a value with 16 decimals, and two values beyond the cube's bounds
        // in either direction.
        save(c, null, cell("7.5", "Entity", "E11", "Account", "A11"), cell(n("0.1234567890123456"), "Entity", "E11", "Account", "A12"),
                cell(n("1E+30"), "Entity", "E12", "Account", "A11"), cell("-1E+30", "Entity", "E12", "Account", "A12"));
        Map<String, Object> all = readAll(c);
        // The out-of-range values are clamped to MIN_VALUE and MAX_VALUE. The string 7.5 is stored
        // as a number, and the long fraction is rounded to 15 decimals.
        assertEquals(BgConstant.MIN_VALUE, all.get("E12|A12|MMoney"));
        assertEquals(n("7.5"), all.get("E11|A11|MMoney"));
        assertEquals(n("0.123456789012346"), all.get("E11|A12|MMoney"));
        assertEquals(BgConstant.MAX_VALUE, all.get("E12|A11|MMoney"));

        // BG094: the metric's own decimals (2); increment adds to the stored value; null deletes
        TestCube.param(c.tm.modelId, "BG094", "true");
        OlapWriteOption inc = new OlapWriteOption();
        inc.setIncrement(true);
        // 1.005 at two decimals, added to the stored 7.5, gives 8.51.
        save(c, inc, cell(n("1.005"), "Entity", "E11", "Account", "A11"));
        // A null value removes the E12/A11 cell instead of storing it.
        save(c, null, cell(null, "Entity", "E12", "Account", "A11"));
        all = readAll(c);
        assertEquals(n("8.51"), all.get("E11|A11|MMoney"));
        assertFalse(all.containsKey("E12|A11|MMoney"));

        // A second writer fixes the metric to the text member MText.
        BgmdOlapWriter text = DAO.save(c.cache, c.cubeNumber, Arrays.asList("Entity", "Account"),
                Collections.singletonList(new FixMember("Metric", "MText")));
        text.addValue(cell("ok", "Entity", "E11", "Account", "A11", "Metric", "MText"), null);
        char[] longText = new char[601];
        Arrays.fill(longText, 'x');
        // A 601-character text is rejected when it is added, yet the ok cell added before it is
        // still written when the writer closes.
        assertThrows(OlapFeildOverException.class,
                () -> text.addValue(cell(new String(longText), "Entity", "E12", "Account", "A11", "Metric", "MText"), null));
        text.close();
        assertEquals("ok", readAll(c, "Metric=MText").get("E11|A11|MText"));
    }

    @Test
    void writerRoundsAndClampsDoubles() {
        TestCube c = new TestCube();
        // Double values are rounded and clamped the same way as BigDecimal values.
        save(c, null, cell(0.1234567890123456d, "Entity", "E11", "Account", "A11"), cell(1e30d, "Entity", "E12", "Account", "A11"));
        Map<String, Object> all = readAll(c);
        assertEquals(n("0.123456789012346"), all.get("E11|A11|MMoney"));
        assertEquals(BgConstant.MAX_VALUE, all.get("E12|A11|MMoney"));
    }

    @Test
    void saveRefusesLockedCellsUnlessIgnored() {
        TestCube c = new TestCube();
        // Lock L1 covers the single cell E11/A11.
        Map<String, List<String>> lock = new HashMap<>();
        lock.put("Entity", Collections.singletonList("E11"));
        lock.put("Account", Collections.singletonList("A11"));
        c.cube.addDataLock("L1", lock);
        // By default, writing a locked cell throws the OLAP server exception.
        assertThrows(OlapServerRuntimeException.class, () -> save(c, null, cell(n("1"), "Entity", "E11", "Account", "A11")));
        OlapWriteOption skip = new OlapWriteOption();
        skip.setDataLockThrowErr(false);
        // With the error turned off, the locked cell is skipped and the other cell is written.
        save(c, skip, cell(n("1"), "Entity", "E11", "Account", "A11"), cell(n("2"), "Entity", "E12", "Account", "A11"));
        assertEquals(Collections.singleton("E12|A11|MMoney"), readAll(c).keySet());
        OlapWriteOption ignore = new OlapWriteOption();
        ignore.setIgnoreDataLock(true);
        // Ignoring the lock writes the locked cell.
        save(c, ignore, cell(n("3"), "Entity", "E11", "Account", "A11"));
        assertEquals(n("3"), readAll(c).get("E11|A11|MMoney"));
    }

    @Test
    void floatReadOrFiltersAndReadOptions() {
        TestCube c = new TestCube();
        save(c, null, cell(n("1"), "Entity", "E11", "Account", "A11"), cell(n("2"), "Entity", "E11", "Account", "A12"),
                cell(n("4"), "Entity", "E12", "Account", "A12"));
        OlapReadOption floatOption = new OlapReadOption();
        floatOption.setFloatMember(true);
        List<String> select = new ArrayList<>(ALL);
        Map<String, Set<String>> query = range("Entity=E11,E12", "Account=A11,A12", "Metric=MMoney");
        // (E11 and A11) or (E12 and A12); the filter dimensions are summed over
        BgmdOlapReader reader = DAO.read(c.model, c.cubeNumber, query, select, Arrays.asList("Entity", "Account"),
                Arrays.asList(new String[]{"E11", "A11"}, new String[]{"E12", "A12"}), floatOption);
        // The read removes the filter dimensions from the caller's select list, leaving only
        // Metric.
        assertEquals(Collections.singletonList("Metric"), select);
        // Only E11/A11 = 1 and E12/A12 = 4 meet the filters, and their sum is 5. E11/A12 = 2 is
        // left out.
        assertEquals(Collections.singletonMap("MMoney", n("5")), rows(reader, select));

        // BG078 (global) gives the fetch limit; over it the reader fails or stops; an optional header row
        long row = TestCube.param(0L, "BG078", "2");
        OlapReadOption limited;
        try {
            limited = new OlapReadOption();
        } finally {
            DB.execute(BgBaseConstant.epm, "delete from t_eb_modelparam where fid = ?", new Object[]{row});
        }
        assertEquals(2, limited.getFetchOlapDataLimit());
        // Three stored rows exceed the limit of 2, so the read throws.
        assertThrows(KDBizException.class, () -> readAllWith(c, limited));
        limited.setDataOverLimitThrowErr(false);
        limited.setHasDimHead(true);
        // With the error turned off, the reader stops at the limit; with the header row on, that
        // gives one header row plus two data rows.
        List<Object[]> got = readAllWith(c, limited);
        assertEquals("[FMONEY, Entity, Account, Metric]", Arrays.toString(got.get(0)));
        assertEquals(3, got.size());
        // the same options reach the reader on the dataset read path
        got = rowsOf(DAO.read(c.model, c.cubeNumber, range("Metric=MMoney"), new ArrayList<>(ALL), limited, null, null, null));
        assertEquals("[FMONEY, Entity, Account, Metric]", Arrays.toString(got.get(0)));
        // A float option built once the BG078 row is gone has a limit of 5,000,000.
        assertEquals(5_000_000L, new OlapFloatOption().getFetchOlapDataLimit());
    }

    private static List<Object[]> readAllWith(TestCube c, OlapReadOption option) {
        return rowsOf(DAO.read(c.model, c.cubeNumber, range("Metric=MMoney"), new ArrayList<>(ALL), option));
    }

    private static List<Object[]> rowsOf(BgmdOlapReader reader) {
        List<Object[]> result = new ArrayList<>();
        try (BgmdOlapReader r = reader) {
            while (r.hasNext()) {
                result.add(r.next());
            }
        }
        return result;
    }

    @Test
    void calcRulesAndFunctionVirtualMembersInSandbox() throws IOException {
        TestCube c = new TestCube();
        save(c, null, cell(n("3"), "Entity", "E11", "Account", "A11"));
        // The rule sets A12 to A11 * 2 + 1 over E11 and E12. E11 gives 3 * 2 + 1 = 7, while E12
        // has no A11 data and gets nothing.
        DAO.calcRule(c.model, c.cubeNumber, "Account", range("Entity=E11,E12", "Metric=MMoney"),
                Collections.singletonList(Pair.of("Account@A12", "Account@A11 * 2 + 1")), true, new OlapExecuteOption());
        Map<String, Object> all = readAll(c);
        assertEquals(n("7"), all.get("E11|A12|MMoney"));
        assertNull(all.get("E12|A12|MMoney"));
        // full compute mode: every combination of the range, data or not
        OlapExecuteOption full = new OlapExecuteOption();
        // Full compute mode evaluates every combination in the range, so the constant 9 also lands
        // on E12.
        full.setFullComputeMode(true);
        DAO.calcRule(c.model, c.cubeNumber, "Account", range("Entity=E11,E12", "Metric=MMoney"),
                Collections.singletonList(Pair.of("Account@A12", "9")), false, full);
        assertEquals(n("9"), readAll(c).get("E12|A12|MMoney"));

        // a virtual member computed in a sandbox before the query; the cube itself never sees it
        List<Closeable> closeables = new ArrayList<>();
        Dataset dataset = new Dataset();
        dataset.setId(1L);
        // Maps A11 of Account to the virtual member V_A11 for this read.
        Map<String, Map<String, String>> virtual = Collections.singletonMap("Account", Collections.singletonMap("A11", "V_A11"));
        // The last argument runs a rule on the sandbox connection before the query, computing
        // V_A11 = A11 * 10 = 30 for E11.
        BgmdOlapReader reader = DAO.read(c.model, c.cubeNumber, range("Account=V_A11", "Metric=MMoney"), new ArrayList<>(ALL),
                new OlapReadOption(), dataset, virtual, closeables, null,
                conn -> DAO.calcRule(conn, c.model, c.cubeNumber, "Account", range("Metric=MMoney"),
                        Collections.singletonList(Pair.of("Account@V_A11", "Account@A11 * 10")), false, new OlapExecuteOption()));
        assertEquals(Collections.singletonMap("E11|V_A11|MMoney", n("30")), rows(reader, ALL));
        // The read registers one closeable, which the caller must close. After that the cube holds
        // no V_A11 data.
        assertEquals(1, closeables.size());
        closeables.get(0).close();
        assertTrue(readAll(c, "Account=V_A11").isEmpty());
    }

    @Test
    void sandboxesMembersAndCellHistory() {
        TestCube c = new TestCube();
        DAO.createSandbox(c.model, c.cubeNumber, "SB1");
        assertTrue(DAO.existSandbox(c.model, c.cubeNumber, "SB1"));
        // A sandbox name can exist only once per cube; creating SB1 again throws until it is
        // dropped.
        assertThrows(KDBizException.class, () -> DAO.createSandbox(c.model, c.cubeNumber, "SB1"));
        DAO.dropSandbox(c.model, c.cubeNumber, "SB1");
        assertFalse(DAO.existSandbox(c.model, c.cubeNumber, "SB1"));

        // a new child subtracted from its parent; an existing child is skipped
        Member e13 = new Member();
        e13.setNumber("E13");
        // The minus aggregation type makes E13 subtract from its parent.
        e13.setAggType("-");
        Member e11 = new Member();
        e11.setNumber("E11");
        // E11 already exists under E1 and is skipped, so only E13 is added.
        BgmdShrekMetaDao.getInstance().addChild(c.model, c.cubeNumber, "Entity", "E1", Arrays.asList(e13, e11));
        assertEquals(AggOperators.SUBTRACT, BgmdShrekMetaDao.getInstance().getMemberAggOperator(e13));
        save(c, null, cell(n("10"), "Entity", "E11", "Account", "A11"), cell(n("3"), "Entity", "E13", "Account", "A11"));
        // The second save replaces E11's 10 with 12, so E1 = 12 - 3 = 9.
        save(c, null, cell(n("12"), "Entity", "E11", "Account", "A11"));
        assertEquals(n("9"), readAll(c, "Entity=E1", "Account=A11").get("E1|A11|MMoney"));

        // which transactions wrote E11/A11, newest first, with their command text
        List<BgmdShrekDao.TransactionTraceInfo> trans = BgmdShrekDao.ShrekDB.queryCommandInfo(c.tm.modelId, null, null,
                range("Entity=E11", "Account=A11", "Metric=MMoney"), null, null, 0, c.cache);
        // Only the two writes to E11/A11 come back, newest first: 12 with the larger transaction
        // id, then 10.
        assertEquals(2, trans.size());
        assertEquals(12, ((Number) trans.get(0).value).intValue());
        assertEquals(10, ((Number) trans.get(1).value).intValue());
        assertTrue(trans.get(0).transactionId > trans.get(1).transactionId);
        assertEquals("[E11, A11, MMoney]", Arrays.toString(trans.get(0).members));
        // The stored command text names the cube as auditCube.
        assertTrue(trans.get(0).command.contains("auditCube=" + c.cubeNumber));
    }
}
