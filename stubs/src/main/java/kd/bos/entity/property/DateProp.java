// Stand-in for the platform's date property of an entity type.
package kd.bos.entity.property;

public class DateProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public DateProp() {
    }

    public DateProp(String name) {
        super(name);
    }
}
