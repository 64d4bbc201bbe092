// Stand-in for the platform's SQL builder: SQL text appended in parts, each part with the values
// of its "?" placeholders.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String sqlPart, Object... params) {
        sql.append(sqlPart);
        if (params != null) {
            this.params.addAll(Arrays.asList(params));
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    @Override
    public String toString() {
        return sql + " " + params;
    }
}
