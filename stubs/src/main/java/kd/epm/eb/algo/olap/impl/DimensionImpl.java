// Stand-in for a dimension of the formula engine's cube model: keeps its short name.
package kd.epm.eb.algo.olap.impl;

public class DimensionImpl {

    private final String name;

    public DimensionImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
