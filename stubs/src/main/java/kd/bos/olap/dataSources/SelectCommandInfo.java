// Stand-in for a cube query: IN-filters per dimension (AND across dimensions), optional OR-groups
// of equalities, the measures and the dimensions to return. Rows come back as
// [measure values..., members of the chosen dimensions...], one row per member combination.
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectCommandInfo extends CommandInfo {
    private final Map<String, Set<String>> filters = new LinkedHashMap<>();
    private final List<AndDimensionFilterItemCollection> orFilters = new ArrayList<>();
    private final List<String> measures = new ArrayList<>();
    private List<String> dimensions = new ArrayList<>();
    private boolean excludeNull;
    private boolean excludeDynamicCalcResult;
    private boolean excludeNullOrDefault;
    private int top;
    private DynamicCalcVersion dynamicCalcVersion;

    public void addFilter(String dimension, String... members) {
        filters.computeIfAbsent(dimension, k -> new LinkedHashSet<>()).addAll(Arrays.asList(members));
    }

    public void addOrFilter(AndDimensionFilterItemCollection collection) {
        orFilters.add(collection);
    }

    public void addMeasures(String... measures) {
        this.measures.addAll(Arrays.asList(measures));
    }

    public void setDimensions(List<String> dimensions) {
        this.dimensions = dimensions == null ? new ArrayList<>() : new ArrayList<>(dimensions);
    }

    public void setExcludeNull(boolean excludeNull) {
        this.excludeNull = excludeNull;
    }

    public void setExcludeDynamicCalcResult(boolean excludeDynamicCalcResult) {
        this.excludeDynamicCalcResult = excludeDynamicCalcResult;
    }

    public void setExcludeNullOrDefault(boolean excludeNullOrDefault) {
        this.excludeNullOrDefault = excludeNullOrDefault;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setDynamicCalcVersion(DynamicCalcVersion dynamicCalcVersion) {
        this.dynamicCalcVersion = dynamicCalcVersion;
    }

    public Map<String, Set<String>> getFilters() {
        return filters;
    }

    public List<AndDimensionFilterItemCollection> getOrFilters() {
        return orFilters;
    }

    public List<String> getMeasures() {
        return measures;
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public boolean isExcludeNull() {
        return excludeNull;
    }

    public boolean isExcludeDynamicCalcResult() {
        return excludeDynamicCalcResult;
    }

    public boolean isExcludeNullOrDefault() {
        return excludeNullOrDefault;
    }

    public int getTop() {
        return top;
    }
}
