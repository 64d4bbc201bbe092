// Stand-in for the platform's "empty value" filter operand: compared with a record value it
// matches only null.
package kd.bos.orm.query;

import java.io.Serializable;

public final class QEmptyValue implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final QEmptyValue value = new QEmptyValue();

    @Override
    public String toString() {
        return "QEmptyValue";
    }
}
