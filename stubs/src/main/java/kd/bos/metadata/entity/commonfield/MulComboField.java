// Stand-in for the platform's multi-select combo field metadata.
package kd.bos.metadata.entity.commonfield;

public class MulComboField extends ComboField {
}
