// Stand-in for the platform's transaction handle: closing it commits the transaction it opened
// (or rolls it back after markRollback); a handle that joined an outer transaction only passes a
// rollback mark on to it.
package kd.bos.db.tx;

import kd.bos.db.DBStore;

public class TXHandle implements AutoCloseable {

    private final DBStore.Tx tx;
    private boolean closed;

    TXHandle(DBStore.Tx tx) {
        this.tx = tx;
    }

    public void markRollback() {
        DBStore.markRollback(tx);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (tx != null) {
            DBStore.end(tx);
        }
    }
}
