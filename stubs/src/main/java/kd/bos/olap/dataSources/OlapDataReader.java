// Stand-in for the rows a query of the in-memory cube server answers with (see SelectCommandInfo
// and DistinctSelectCommandInfo for the row layouts).
package kd.bos.olap.dataSources;

import java.util.Iterator;

import kd.bos.olap.server.Cube;

public class OlapDataReader implements AutoCloseable {
    private final String[] columnNames;
    private Iterator<Object[]> rows;

    OlapDataReader(Cube.Result result) {
        this.columnNames = result.columns;
        this.rows = result.rows.iterator();
    }

    public String[] getColumnNames() {
        return columnNames.clone();
    }

    public boolean hasNext() {
        return rows != null && rows.hasNext();
    }

    public Object[] next() {
        return rows.next();
    }

    @Override
    public void close() {
        rows = null;
    }
}
