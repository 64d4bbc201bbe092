// Stand-in for the platform's transaction scopes: required() joins the thread's transaction or
// opens one, requiresNew() always opens a new one (on its own connection of the H2 database).
package kd.bos.db.tx;

import kd.bos.db.DBStore;

public class TX {

    public static TXHandle required() {
        return new TXHandle(DBStore.begin(false));
    }

    public static TXHandle required(String name) {
        return required();
    }

    public static TXHandle requiresNew() {
        return new TXHandle(DBStore.begin(true));
    }

    public static TXHandle requiresNew(String name) {
        return requiresNew();
    }
}
