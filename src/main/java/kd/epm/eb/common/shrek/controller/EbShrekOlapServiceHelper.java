/*
 * Derives the whole-model cube number from the model number and opens a connection to it through
 * the shared ConnectionManager, e.g. model number M01 gives cube CUBEM01.
 */
package kd.epm.eb.common.shrek.controller;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.ConnectionManager;

/**
 * 预算体系(本应用建的体系)整体 cube 的连接: cube 编码为 "CUBE" + 体系编码
 */
public final class EbShrekOlapServiceHelper {

    private EbShrekOlapServiceHelper() {
    }

    public static String getCubeNumber(Model model) {
        return "CUBE" + model.getNumber();
    }

    /**
     * 调用方负责关闭连接
     */
    public static OlapConnection getConnection(Model model) {
        ConnectionManager manager = ConnectionManager.getInstance();
        return manager.openConnection(manager.getDataSource(model), getCubeNumber(model));
    }
}
