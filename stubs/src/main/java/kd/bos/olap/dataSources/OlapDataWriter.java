// Stand-in for a cube writer: setValues copies a row (value slots, then members in the save
// command's dimension order; a ValuePair slot gives its current value; null deletes the cell);
// flush applies the buffered rows to the connection's cube (or sandbox) as one transaction.
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.List;

public class OlapDataWriter implements AutoCloseable {
    private final OlapConnection conn;
    private final SaveCommandInfo command;
    private final List<Object[]> buffer = new ArrayList<>();
    private boolean closed;

    OlapDataWriter(OlapConnection conn, SaveCommandInfo command) {
        this.conn = conn;
        this.command = command;
    }

    public void setValues(Object[] row) {
        if (closed) {
            throw new OlapServerRuntimeException("Writer is closed.");
        }
        Object[] copy = row.clone();
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] instanceof ValuePair) {
                copy[i] = ((ValuePair) copy[i]).getCurrentValue();
            }
        }
        buffer.add(copy);
    }

    public void flush() {
        if (buffer.isEmpty()) {
            return;
        }
        List<Object[]> rows = new ArrayList<>(buffer);
        buffer.clear();
        conn.getCube().save(conn.getLayer(), command, rows);
    }

    @Override
    public void close() {
        closed = true;
        buffer.clear();
    }
}
