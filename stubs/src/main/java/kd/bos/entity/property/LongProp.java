// Stand-in for the platform's long integer property of an entity type.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public LongProp() {
    }

    public LongProp(String name) {
        super(name);
    }
}
