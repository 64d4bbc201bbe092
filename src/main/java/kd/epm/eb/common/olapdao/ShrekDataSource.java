/*
 * Immutable wrapper of a database name, such as the "EB_"-prefixed name that ConnectionManager
 * builds.
 */
package kd.epm.eb.common.olapdao;

/**
 * 体系对应的多维库数据源(库名)
 */
public class ShrekDataSource {

    private final String database;

    public ShrekDataSource(String database) {
        this.database = database;
    }

    public String getDatabase() {
        return database;
    }
}
