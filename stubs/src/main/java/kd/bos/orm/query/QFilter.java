// Stand-in for the platform's query filter: "property cp value" plus a chain of AND/OR nests,
// read left to right: ((this AND n1) OR n2) ... The ORM stand-in (kd.bos.orm.impl.OrmEngine) turns
// it into SQL with the values as parameters.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String property;
    private String cp;
    private Object value;
    private List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** One nested filter and how it joins the filter before it ("AND"/"OR"). */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        @Override
        public String toString() {
            return op + " " + filter;
        }
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** A deep copy, nests included. */
    public QFilter copy() {
        return __copy(true);
    }

    /** A copy of this filter's own condition; with withNests also copies of its nests. */
    public QFilter __copy(boolean withNests) {
        QFilter f = new QFilter(property, cp, value);
        if (withNests) {
            for (QFilterNest nest : nests) {
                f.nests.add(new QFilterNest(nest.op, nest.filter.copy()));
            }
        }
        return f;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The nests of this filter (the argument is accepted for the platform's signature). */
    public List<QFilterNest> getNests(boolean includeChild) {
        return Collections.unmodifiableList(nests);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ');
        sb.append(value instanceof String ? "'" + value + "'" : String.valueOf(value));
        for (QFilterNest nest : nests) {
            sb.insert(0, '(').append(' ').append(nest.getOp()).append(' ').append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }
}
