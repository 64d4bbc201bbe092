// Stand-in for the platform's filter operand on a multi-select base-data field: it wraps the
// actual value that is compared.
package kd.bos.orm.query;

import java.io.Serializable;

public class MultiBaseDataFilterValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object value;

    public MultiBaseDataFilterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
