// Stand-in for a compute command's range filter: one dimension and the members it may take.
package kd.bos.olap.dataSources;

import java.util.List;

public class DimensionFilterItem {
    private final String dimension;
    private final List<String> members;

    public DimensionFilterItem(String dimension, List<String> members) {
        this.dimension = dimension;
        this.members = members;
    }

    public String getDimension() {
        return dimension;
    }

    public List<String> getMembers() {
        return members;
    }
}
