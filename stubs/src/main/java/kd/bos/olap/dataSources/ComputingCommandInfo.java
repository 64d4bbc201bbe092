// Stand-in for a compute command: over the filtered range, each expression item assigns its
// target member of the main dimension the value of its expression on the main measure.
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.List;

public class ComputingCommandInfo extends CommandInfo {
    private List<DimensionFilterItem> filter = new ArrayList<>();
    private final List<FelLambdaExpressionItem> expressionItems = new ArrayList<>();
    private String mainMeaName;
    private String mainDimName;
    // true: compute over every member combination of the range, not only those holding data
    private boolean isFullComputeMode;

    public List<DimensionFilterItem> getFilter() {
        return filter;
    }

    public void setFilter(List<DimensionFilterItem> filter) {
        this.filter = filter == null ? new ArrayList<>() : filter;
    }

    public List<FelLambdaExpressionItem> getExpressionItems() {
        return expressionItems;
    }

    public String getMainMeaName() {
        return mainMeaName;
    }

    public void setMainMeaName(String mainMeaName) {
        this.mainMeaName = mainMeaName;
    }

    public String getMainDimName() {
        return mainDimName;
    }

    public void setMainDimName(String mainDimName) {
        this.mainDimName = mainDimName;
    }

    public boolean isFullComputeMode() {
        return isFullComputeMode;
    }
}
