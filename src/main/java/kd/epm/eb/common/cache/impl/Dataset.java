/*
 * Holds only a dataset's id, number and name; of copies them from the id, number and name
 * properties of a data object.
 */
package kd.epm.eb.common.cache.impl;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据集缓存
 */
public class Dataset extends BaseCache {

    private static final long serialVersionUID = -2381164318407531735L;

    /**
     * 由数据集对象(eb_dataset)构建，null 返回 null
     */
    public static Dataset of(DynamicObject object) {
        if (object == null) {
            return null;
        }
        Dataset dataset = new Dataset();
        dataset.setId(object.getLong("id"));
        dataset.setNumber(object.getString("number"));
        dataset.setName(object.getString("name"));
        return dataset;
    }
}
