// Stand-in for the cube client's dynamic-calculation engine versions (kept on the query only).
package kd.bos.olap.dataSources;

public enum DynamicCalcVersion {
    V1,
    V2
}
