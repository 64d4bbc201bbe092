/*
 * Two-method contract: a flag telling whether the sandbox is on, and a connection lookup keyed by
 * model and dataset.
 */
package kd.epm.eb.common.olapdao;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 沙盒连接提供者: 启用沙盒时查询在其提供的连接上执行
 */
public interface IOlapSandboxManager {

    boolean isUseSandbox();

    OlapConnection getOlapConnection(Model model, Dataset dataset);
}
