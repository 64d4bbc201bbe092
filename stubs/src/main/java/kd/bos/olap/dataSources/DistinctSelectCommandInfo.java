// Stand-in for a distinct query: the member combinations (of addDims, then setDimensions) that
// hold data in the filtered range. Rows are [members...], or [count, members...] with the
// distinct count switched on (count = cells holding data for that combination).
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DistinctSelectCommandInfo extends SelectCommandInfo {
    private final List<String> dims = new ArrayList<>();
    private boolean includeDistinctCount;

    public void addDims(String... dims) {
        this.dims.addAll(Arrays.asList(dims));
    }

    public void setIncludeDistinctCount(boolean includeDistinctCount) {
        this.includeDistinctCount = includeDistinctCount;
    }

    public boolean isIncludeDistinctCount() {
        return includeDistinctCount;
    }

    @Override
    public List<String> getDimensions() {
        List<String> all = new ArrayList<>(dims);
        for (String dim : super.getDimensions()) {
            if (!all.contains(dim)) {
                all.add(dim);
            }
        }
        return all;
    }
}
