/*
 * Runs a query whose placeholders form a fixed-size in list once per slice of the parameters, and
 * merges the rows of every batch into one list of column-name maps built by toRows.
 */
package kd.epm.eb.common.utils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 分批 SQL 查询：in 条件参数较多时按占位符个数分批执行.
 */
public class SqlBatchUtils {

    /**
     * n 个占位符，如 n=3 时为 "?,?,?"
     */
    public static String getBatchParamsSql(int n) {
        // A zero or negative n yields an empty string.
        return String.join(",", Collections.nCopies(Math.max(n, 0), "?"));
    }

    /**
     * 按 sql 中的占位符个数把参数分批执行，最后一批不足时以 null 补齐（in 条件中 null 不匹配任何行）。
     * 返回的每行以小写列名为键。
     *
     * @param sql    含 n 个占位符的语句，如 getBatchParamsSql(1000) 拼出的 in 条件
     * @param params 参数
     */
    public static List<Map<String, Object>> batchQuery(String sql, List<?> params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (params == null || params.isEmpty()) {
            return rows;
        }
        // The batch size is the number of '?' characters anywhere in the sql, so every placeholder
        // in the statement is filled from the parameter list.
        int batchSize = 0;
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '?') {
                batchSize++;
            }
        }
        if (batchSize == 0) {
            // With no placeholder the parameters are not used and the statement runs once.
            return DB.query(BgBaseConstant.epm, sql, null, SqlBatchUtils::toRows);
        }
        for (int from = 0; from < params.size(); from += batchSize) {
            // A fresh array per batch starts as all null, so a short last batch keeps null in its
            // unused slots; e.g. 2500 params with 1000 placeholders run 3 queries, the last with
            // 500 values and 500 nulls.
            Object[] batch = new Object[batchSize];
            List<?> part = params.subList(from, Math.min(from + batchSize, params.size()));
            for (int i = 0; i < part.size(); i++) {
                batch[i] = part.get(i);
            }
            rows.addAll(DB.query(BgBaseConstant.epm, sql, batch, SqlBatchUtils::toRows));
        }
        return rows;
    }

    private static List<Map<String, Object>> toRows(ResultSet rs) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Labels are lower-cased, so two columns whose labels differ only in case share
                // one key and the later one wins.
                row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }
}
