/*
 * Caches one model's dimensions by number and by id, the dimension numbers of each dataset, and a
 * map of business model views. addDimension feeds both dimension indexes, and the getters return
 * null for null keys. Callers fill the views map through the returned reference.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 体系(模型)缓存：维度、数据集的维度、业务模型的维度视图
 */
public class Model extends BaseCache {

    private static final long serialVersionUID = 5412985276170463091L;

    /**
     * Starts at 0 until a loaded version is set.
     */
    private Long version = 0L;
    // 预算体系(本应用建的体系)
    private boolean modelByEB = true;
    // 经过共享缓存的标记
    private boolean checkVersion = false;

    /**
     * Keeps insertion order, so getDimensionList returns dimensions in the order they were added.
     * Adding again with the same number replaces the entry in place.
     */
    private final Map<String, Dimension> dimensions = new LinkedHashMap<>(16);
    private final Map<Long, Dimension> dimensionIds = new HashMap<>(16);
    // 数据集 -- 维度编码
    private final Map<Long, List<String>> datasetDims = new HashMap<>(4);
    // 业务模型 -- 维度编码 -- 视图
    private final Map<Long, Map<String, List<Long>>> bizModelViews = new HashMap<>(4);

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public boolean isModelByEB() {
        return modelByEB;
    }

    public void setModelByEB(boolean modelByEB) {
        this.modelByEB = modelByEB;
    }

    public void setCheckVersion(boolean checkVersion) {
        this.checkVersion = checkVersion;
    }

    public void addDimension(Dimension dimension) {
        dimensions.put(dimension.getNumber(), dimension);
        dimensionIds.put(dimension.getId(), dimension);
    }

    public Dimension getDimension(String number) {
        return number == null ? null : dimensions.get(number);
    }

    public Dimension getDimension(Long id) {
        return id == null ? null : dimensionIds.get(id);
    }

    public List<Dimension> getDimensionList() {
        // Builds a fresh list on each call, so callers may change it without touching the cache.
        return new ArrayList<>(dimensions.values());
    }

    public void addDataset(Long datasetId, List<String> dimNumbers) {
        datasetDims.put(datasetId, dimNumbers);
    }

    public List<String> getDatasetDims(Long datasetId) {
        List<String> dims = datasetId == null ? null : datasetDims.get(datasetId);
        // An unknown or null dataset gets a new empty list, while a known dataset returns the
        // stored list itself.
        return dims != null ? dims : new ArrayList<>(0);
    }

    public Map<Long, Map<String, List<Long>>> getBizModelViews() {
        // Returns the live map, so writes by callers change the cache.
        return bizModelViews;
    }
}
