// Stand-in for the platform's result data set: rows read one after the other, closed after use.
// Here the rows of a query on the embedded H2 database, held in memory.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    @Override
    boolean hasNext();

    @Override
    Row next();

    boolean isEmpty();

    @Override
    void close();
}
