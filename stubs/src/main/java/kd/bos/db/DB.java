// Stand-in for the platform's raw SQL access: runs the given SQL unchanged, with "?" parameters,
// on the embedded H2 database (DBStore), inside the thread's TX transaction when there is one.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.impl.ListDataSet;

public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /**
     * The algoKey and route are not used here, and every query runs on the one embedded database,
     * whereas the platform picks the database by route.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new ListDataSet(DBStore.queryRows(sql, params));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSql(), sql.getParams());
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return DBStore.run(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                DBStore.bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                } catch (java.sql.SQLException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return DBStore.update(sql, params);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        DBStore.update(sql, params);
        return true;
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSql(), sql.getParams());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return DBStore.run(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                if (params == null || params.isEmpty()) {
                    return new int[0];
                }
                for (Object[] p : params) {
                    DBStore.bind(ps, p);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static long genGlobalLongId() {
        return DBStore.nextId();
    }
}
