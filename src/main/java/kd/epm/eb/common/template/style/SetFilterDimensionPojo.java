/*
 * Serializable carrier of two lists for the filter dimension page: the dimensions to choose from,
 * each as a number-to-name map, and the numbers already chosen. Setters store the lists as passed
 * and return this for chaining.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @Description 打开设置过滤维度（或联动页面维）界面的参数：可选维度及已选维度
 */
public class SetFilterDimensionPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 可选维度，每个维度一个编码-名称映射
     */
    private List<Map<String, String>> dimensionNumberNameMapList;

    /**
     * 已选维度编码
     */
    private List<String> filterDimensionNumberStringList;

    public List<Map<String, String>> getDimensionNumberNameMapList() {
        return dimensionNumberNameMapList;
    }

    public SetFilterDimensionPojo setDimensionNumberNameMapList(List<Map<String, String>> dimensionNumberNameMapList) {
        this.dimensionNumberNameMapList = dimensionNumberNameMapList;
        return this;
    }

    public List<String> getFilterDimensionNumberStringList() {
        return filterDimensionNumberStringList;
    }

    /**
     * Nothing here checks that these numbers appear among the option maps.
     */
    public SetFilterDimensionPojo setFilterDimensionNumberStringList(List<String> filterDimensionNumberStringList) {
        this.filterDimensionNumberStringList = filterDimensionNumberStringList;
        return this;
    }
}
