// Stand-in for the platform's combo (drop-down) property of an entity type.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public ComboProp() {
    }
}
