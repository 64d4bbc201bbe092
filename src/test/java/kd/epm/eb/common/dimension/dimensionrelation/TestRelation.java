/*
 * Writes a dimension relation straight into the database for tests. The constructor stores the
 * header at version 1 and one entry per dimension/property pair. views sets the view list of a
 * slot, and row adds a member-relation row with a period range and one triple per slot.
 * bumpVersion raises the stored version. Every write goes through exec with bound parameters on
 * the epm route.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * Test fixture: a dimension relation of a model stored in the database schema (fresh ids).
 * dims(...) are the dimension ids in slot order; row(...) takes per slot {id, range, view}.
 */
public final class TestRelation {

    /**
     * A fresh global id for each fixture, so relations from different tests never share rows.
     */
    public final long id = DB.genGlobalLongId();

    public TestRelation(long modelId, boolean enable, long... dimPropPairs) {
        exec("insert into t_eb_dimensionrelation(fid, fmodel, fversion, fenable) values(?,?,?,?)",
                id, modelId, 1L, enable);
        // dimPropPairs alternates dimension id and property id and must have an even length; fseq
        // is the pair's array index, so slots are stored with fseq 0, 2, 4.
        for (int i = 0; i < dimPropPairs.length; i += 2) {
            exec("insert into t_eb_dimensionrelation_entryentity(fentryid, fid, fseq, fdimension, fproperty) values(?,?,?,?,?)",
                    DB.genGlobalLongId(), id, i, dimPropPairs[i], dimPropPairs[i + 1]);
        }
    }

    public TestRelation views(int slot, String views) {
        // Slots are numbered from 1: slot 1 maps to fseq 0 and slot 2 to fseq 2, matching the
        // constructor's even fseq values.
        exec("update t_eb_dimensionrelation_entryentity set fviews = ? where fid = ? and fseq = ?", views, id, (slot - 1) * 2);
        return this;
    }

    /** cells: per slot {member or property-value id, range code, view id}. */
    public void row(long startPeriod, long endPeriod, long[]... cells) {
        StringBuilder cols = new StringBuilder("fid, frelationid, fstartperiod, fendperiod");
        Object[] params = new Object[4 + cells.length * 3];
        params[0] = DB.genGlobalLongId();
        params[1] = id;
        params[2] = startPeriod;
        params[3] = endPeriod;
        for (int i = 0; i < cells.length; i++) {
            // Column suffixes count from 1, so cell 0 fills fdim1, fdim1range and fdim1view.
            int n = i + 1;
            cols.append(", fdim").append(n).append(", fdim").append(n).append("range, fdim").append(n).append("view");
            params[4 + i * 3] = cells[i][0];
            params[5 + i * 3] = cells[i][1];
            params[6 + i * 3] = cells[i][2];
        }
        // One placeholder per parameter: two cells give 10 params, so nine "?," followed by a
        // final "?".
        exec("insert into t_eb_dimmemrel(" + cols + ") values(" + "?,".repeat(params.length - 1) + "?)", params);
    }

    public void bumpVersion() {
        exec("update t_eb_dimensionrelation set fversion = fversion + 1 where fid = ?", id);
    }

    private static void exec(String sql, Object... params) {
        DB.execute(BgBaseConstant.epm, sql, params);
    }
}
