// Stand-in for a save command: the dimensions of a writer row (after the value slot), the
// measures, fixed members for the other dimensions, increment (add to the stored value) or
// replace, and how data locks are treated (ignore them, or fail instead of skipping locked cells).
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SaveCommandInfo extends CommandInfo {
    private final List<String> dimensions = new ArrayList<>();
    private String[] measures = new String[0];
    private List<FixedDimension> fixedDimensions = new ArrayList<>();
    private boolean increment;
    private boolean ignoreDataLock;
    private boolean disallowLockData;

    public void addDimensions(String... dims) {
        dimensions.addAll(Arrays.asList(dims));
    }

    public void setMeasures(String... measures) {
        this.measures = measures;
    }

    public void setFixedDimensions(List<FixedDimension> fixedDimensions) {
        this.fixedDimensions = fixedDimensions == null ? new ArrayList<>() : fixedDimensions;
    }

    public void setIncrement(boolean increment) {
        this.increment = increment;
    }

    public void setIgnoreDataLock(boolean ignoreDataLock) {
        this.ignoreDataLock = ignoreDataLock;
    }

    public void setDisallowLockData(boolean disallowLockData) {
        this.disallowLockData = disallowLockData;
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public String[] getMeasures() {
        return measures;
    }

    public List<FixedDimension> getFixedDimensions() {
        return fixedDimensions;
    }

    public boolean isIncrement() {
        return increment;
    }

    public boolean isIgnoreDataLock() {
        return ignoreDataLock;
    }

    public boolean isDisallowLockData() {
        return disallowLockData;
    }

    @Override
    public String toString() {
        return "save dimensions=" + dimensions + " measures=" + Arrays.toString(measures) + " fixed=" + fixedDimensions
                + " increment=" + increment + " ext=" + getExtProperties();
    }
}
