// Stand-in for how a child rolls into its parent: added, subtracted, or not at all.
package kd.bos.olap.dataSources;

public enum AggOperators {
    PLUS,
    SUBTRACT,
    NoConsolidationInCurrentDimension
}
