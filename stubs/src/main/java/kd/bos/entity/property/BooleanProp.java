// Stand-in for the platform's boolean property of an entity type.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public BooleanProp() {
    }

    public BooleanProp(String name) {
        super(name);
    }
}
