// Stand-in for one row of a DataSet: values by column name (case-insensitive; ORM rows are keyed
// by their select expressions such as "dimension.number") or by position.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {

    Object get(String name);

    Object get(int index);

    String getString(String name);

    Long getLong(String name);

    Integer getInteger(String name);

    Boolean getBoolean(String name);

    BigDecimal getBigDecimal(String name);

    Date getDate(String name);
}
