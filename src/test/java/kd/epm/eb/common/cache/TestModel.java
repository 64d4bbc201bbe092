/*
 * Writes a small budget model straight into the database tables, generating fresh ids and
 * remembering them by number so later calls and tests can name members, views, datasets and
 * properties. Members and view members are added parent first. Each row's level and long number
 * are computed from its parent's, and the parent's leaf flag is cleared. Calls must follow
 * dependencies: dimensions come before their members, and members come before the views, datasets
 * and property links that name them.
 */
package kd.epm.eb.common.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * Test fixture: a budget model stored in the database schema (rows inserted by SQL, fresh ids).
 * Build one with {@link #sample()} or with the builder methods; then
 * {@code ModelCacheContext.getOrCreate(m.modelId)} reads it.
 * <p>
 * sample(): dimensions Entity, Account, AuditTrail; views EV1 (Entity); datasets DS1, DS2 of business model bizModelId;
 * property Region (Entity) with values North, South.
 * <pre>
 * Entity: Entity > E1 > E11, E12 ; Entity > E2 > E21      view EV1: Entity > E2 > E11, E21
 * Account: Account > A1 > A11 (DS1), A12 (DS2) ; Account > A2 (DS1)
 * AuditTrail: ATTotal > EntityInput, ATAdjust
 * Region!North: E1, E11, E12    Region!South: E21
 * </pre>
 */
public final class TestModel {

    /**
     * A new model id per instance, so separate fixtures do not share model rows.
     */
    public final long modelId = DB.genGlobalLongId();
    public final Map<String, Long> dims = new HashMap<>();
    /** "dim.number" or view number, dataset number, "prop" / "prop!value" -> id */
    public final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, Object[]> tree = new HashMap<>(); // member id -> {level, longnumber}
    /**
     * Set by sample() and left at 0 for models built by hand.
     */
    public long bizModelId;

    public TestModel(String number) {
        // The first fixture on a thread sets up a batch request context, and later ones reuse it.
        if (RequestContext.get() == null) {
            RequestContextCreator.createBatch("tenant", "10001", "1");
        }
        // Every model starts at version 1, which the cache tests count upward from.
        exec("insert into t_eb_model(fid, fnumber, fname, fversion) values(?,?,?,?)", modelId, number, number, 1L);
    }

    public static TestModel sample() {
        TestModel m = new TestModel("M" + System.nanoTime());
        m.dim("Entity");
        m.dim("Account");
        m.dim("AuditTrail");
        // Root first, then E1 and its children, then E2 and E21, so each parent exists before its
        // children.
        m.members("Entity", "Entity", null, "E1", "Entity", "E11", "E1", "E12", "E1", "E2", "Entity", "E21", "E2");
        m.members("Account", "Account", null, "A1", "Account", "A11", "A1", "A12", "A1", "A2", "Account");
        m.members("AuditTrail", "ATTotal", null, "EntityInput", "ATTotal", "ATAdjust", "ATTotal");
        long view = m.view("Entity", "EV1");
        m.viewMembers(view, "Entity", "Entity", null, "E2", "Entity", "E11", "E2", "E21", "E2");
        m.bizModelId = DB.genGlobalLongId();
        m.bizView(m.bizModelId, "Entity", view);
        long ds1 = m.dataset("DS1", m.bizModelId, "Entity", "Account", "AuditTrail");
        long ds2 = m.dataset("DS2", m.bizModelId, "Entity", "Account");
        m.inDataset("Account", ds1, "A11", "A2");
        m.inDataset("Account", ds2, "A12");
        long region = m.prop("Entity", "Region", "1");
        m.link("Entity", m.propValue(region, "North"), "E1", "E11", "E12");
        m.link("Entity", m.propValue(region, "South"), "E21");
        return m;
    }

    public long dim(String number) {
        long id = DB.genGlobalLongId();
        // fdseq is the number of dimensions made so far, giving 0, 1, 2 in creation order;
        // dimension versions start at 0.
        exec("insert into t_eb_dimension(fid, fmodel, fnumber, fname, fdseq, fversion) values(?,?,?,?,?,?)", id, modelId, number, number, dims.size(), 0L);
        dims.put(number, id);
        return id;
    }

    /** Pairs (number, parent number or null), parents first. */
    public void members(String dim, String... numberParent) {
        for (int i = 0; i < numberParent.length; i += 2) {
            long id = DB.genGlobalLongId();
            // The parent is looked up as "dim.number" in ids, so it must have been added earlier,
            // in this call or a previous one.
            Long parent = numberParent[i + 1] == null ? null : ids.get(dim + "." + numberParent[i + 1]);
            // A root's level and long number grow from {0, null}, and a child's from its parent's
            // stored pair.
            Object[] p = parent == null ? new Object[]{0, null} : tree.get(parent);
            int level = (Integer) p[0] + 1;
            // E1 under Entity gets level 2 and "Entity!E1"; E11 under E1 gets level 3 and
            // "Entity!E1!E11".
            String longNumber = p[1] == null ? numberParent[i] : p[1] + "!" + numberParent[i];
            exec("insert into t_eb_member(fid, fmodel, fdimension, fnumber, fname, fparent, flevel, flongnumber, fisleaf, fdseq, fshownumber)"
                    + " values(?,?,?,?,?,?,?,?,?,?,?)", id, modelId, dims.get(dim), numberParent[i], numberParent[i] + " name",
                    parent == null ? 0L : parent, level, longNumber, true, i, numberParent[i]);
            if (parent != null) {
                // Adding a child turns the parent into a non-leaf.
                exec("update t_eb_member set fisleaf = false where fid = ?", parent);
            }
            // A repeated number replaces the earlier id in ids.
            ids.put(dim + "." + numberParent[i], id);
            tree.put(id, new Object[]{level, longNumber});
        }
    }

    public long view(String dim, String number) {
        long id = DB.genGlobalLongId();
        exec("insert into t_eb_dimensionview(fid, fmodel, fdimension, fnumber, fname) values(?,?,?,?,?)", id, modelId, dims.get(dim), number, number);
        // Views are keyed by plain number, not "dim.number".
        ids.put(number, id);
        return id;
    }

    /** Pairs (member number, parent number or null) of the view's own tree, parents first. */
    public void viewMembers(long view, String dim, String... numberParent) {
        // Levels and long numbers are tracked per call, apart from the dimension tree, so in EV1
        // E11 gets level 3 and "Entity!E2!E11".
        Map<Long, Object[]> viewTree = new HashMap<>();
        for (int i = 0; i < numberParent.length; i += 2) {
            // The member must already exist in the dimension, since its id is read from ids.
            long member = ids.get(dim + "." + numberParent[i]);
            Long parent = numberParent[i + 1] == null ? null : ids.get(dim + "." + numberParent[i + 1]);
            Object[] p = parent == null ? new Object[]{0, null} : viewTree.get(parent);
            int level = (Integer) p[0] + 1;
            String longNumber = p[1] == null ? numberParent[i] : p[1] + "!" + numberParent[i];
            exec("insert into t_eb_viewmember(fid, fview, fmember, fparent, flevel, flongnumber, fisleaf, fdseq) values(?,?,?,?,?,?,?,?)",
                    DB.genGlobalLongId(), view, member, parent == null ? 0L : parent, level, longNumber, true, i);
            if (parent != null) {
                // The leaf flag is cleared by view and member together, leaving the same member's
                // rows in other views untouched.
                exec("update t_eb_viewmember set fisleaf = false where fview = ? and fmember = ?", view, parent);
            }
            viewTree.put(member, new Object[]{level, longNumber});
        }
    }

    public void bizView(long bizModelId, String dim, long view) {
        exec("insert into t_eb_bizmodelview(fid, fmodel, fbizmodel, fdimension, fview) values(?,?,?,?,?)", DB.genGlobalLongId(), modelId, bizModelId, dims.get(dim), view);
    }

    public long dataset(String number, long bizModelId, String... dimNumbers) {
        long id = DB.genGlobalLongId();
        exec("insert into t_eb_dataset(fid, fmodel, fnumber, fname, fbizmodel) values(?,?,?,?,?)", id, modelId, number, number, bizModelId);
        for (int i = 0; i < dimNumbers.length; i++) {
            // One entry per dimension, with fseq in argument order.
            exec("insert into t_eb_dataset_dimentry(fentryid, fid, fseq, fdimension) values(?,?,?,?)", DB.genGlobalLongId(), id, i, dims.get(dimNumbers[i]));
        }
        ids.put(number, id);
        return id;
    }

    public void inDataset(String dim, long dataset, String... numbers) {
        for (String number : numbers) {
            exec("update t_eb_member set fdataset = ? where fid = ?", dataset, ids.get(dim + "." + number));
        }
    }

    public long prop(String dim, String number, String type) {
        long id = DB.genGlobalLongId();
        exec("insert into t_eb_customproperty(fid, fmodel, fdimension, fnumber, fname, fdseq, ftype, fversion) values(?,?,?,?,?,?,?,?)",
                id, modelId, dims.get(dim), number, number, 0, type, 1L);
        ids.put(number, id);
        return id;
    }

    public long propValue(long prop, String number) {
        long id = DB.genGlobalLongId();
        // fdseq is the current size of ids; the value's id is returned but not kept in ids, so
        // callers must hold it.
        exec("insert into t_eb_custompropertyvalue(fid, fproperty, fnumber, fname, fdseq) values(?,?,?,?,?)", id, prop, number, number, ids.size());
        return id;
    }

    public void link(String dim, long propValue, String... numbers) {
        for (String number : numbers) {
            // One row per member and value, keyed by the member id, so a member can carry several
            // values.
            exec("insert into t_eb_memberpropertyvalue(fentryid, fid, fpropertyvalueid) values(?,?,?)", DB.genGlobalLongId(), ids.get(dim + "." + number), propValue);
        }
    }

    public long id(String dimDotNumber) {
        // Unboxing throws NullPointerException for a key never stored.
        return ids.get(dimDotNumber);
    }

    private static void exec(String sql, Object... params) {
        // All fixture SQL runs on the epm route with the parameters bound in order.
        DB.execute(BgBaseConstant.epm, sql, params);
    }
}
