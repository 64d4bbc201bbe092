// Stand-in machinery (no platform class): a DataSet over rows held in memory.
package kd.bos.algo.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class ListDataSet implements DataSet {

    private final List<Map<String, Object>> rows;
    private int pos;

    public ListDataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return new MapRow(rows.get(pos++));
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        // Only moves the cursor to the end; nothing is released, and the row list stays usable.
        pos = rows.size();
    }
}
