/*
 * Opens connections to a dataset's cube: the data source is chosen by model, and the cube name
 * joins the dataset number and id, e.g. number D01 with id 100 gives CUBED01100.
 */
package kd.epm.eb.common.shrek.controller;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.ConnectionManager;

/**
 * 数据集所在 cube 的连接: cube 编码为 "CUBE" + 数据集编码 + 数据集id
 */
public final class ShrekOlapServiceHelper {

    private ShrekOlapServiceHelper() {
    }

    public static String getCubeNumber(Dataset dataset) {
        return "CUBE" + dataset.getNumber() + dataset.getId();
    }

    /**
     * 调用方负责关闭连接
     */
    public static OlapConnection getConnection(Model model, Dataset dataset) {
        ConnectionManager manager = ConnectionManager.getInstance();
        return manager.openConnection(manager.getDataSource(model), getCubeNumber(dataset));
    }
}
