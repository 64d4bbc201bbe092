/*
 * A stateless singleton that resolves a dataset id to the number of its cube. It loads the dataset
 * through DatasetServiceHelper and hands it to ShrekOlapServiceHelper.
 */
package kd.epm.eb.common.bgmddatalock.v2;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;

/**
 * 锁定方案服务
 */
public final class DataLockService {

    private static final DataLockService INSTANCE = new DataLockService();

    /**
     * The private constructor keeps INSTANCE as the only object; callers go through getInstance.
     */
    private DataLockService() {
    }

    public static DataLockService getInstance() {
        return INSTANCE;
    }

    /**
     * 数据集所在 cube 的编码
     */
    public String getCubeNumber(Long datasetId) {
        Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(datasetId);
        // An unknown dataset id raises a business exception that carries the id, instead of
        // returning null.
        if (dataset == null) {
            throw new KDBizException(ResManager.loadResFormat("数据集%1不存在。", "DataLockService_0", "epm-eb-common", datasetId));
        }
        return ShrekOlapServiceHelper.getCubeNumber(dataset);
    }
}
