// Stand-in for the platform's database route: names a database. Here every route leads to the one
// embedded H2 database of DBStore.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute base = new DBRoute("sys");
    public static final DBRoute log = new DBRoute("log");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
