// Stand-in for the query used for float rows: a plain query (rows [values..., members...]) that
// callers load by name and combine with OR-groups.
package kd.bos.olap.dataSources;

public class StandardDistinctSelectCommandInfo extends SelectCommandInfo {
    public StandardDistinctSelectCommandInfo() {
    }
}
