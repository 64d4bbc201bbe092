// Stand-in for one row of a DataSet: values by column name (case-insensitive; ORM rows are keyed
// by their select expressions such as "dimension.number").
package kd.bos.algo;

public interface Row {

    Object get(String name);

    String getString(String name);

    Long getLong(String name);

    Integer getInteger(String name);

    Boolean getBoolean(String name);
}
