/*
 * Maps a model to its database name, "EB_" followed by the model id, so model 100 gives "EB_100".
 * It then opens an OLAP connection on that database for a named cube. Each call builds new objects
 * and nothing is cached.
 */
package kd.epm.eb.common.olapdao;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 多维库连接管理: 每个体系一个数据源(库名 "EB_" + 体系id), 连接打开到库中的某个 cube
 */
public final class ConnectionManager {

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public ShrekDataSource getDataSource(Model model) {
        return new ShrekDataSource("EB_" + model.getId());
    }

    /**
     * 调用方负责关闭连接
     */
    public OlapConnection openConnection(ShrekDataSource ds, String cubeNumber) {
        return new OlapConnection(ds.getDatabase(), cubeNumber);
    }
}
