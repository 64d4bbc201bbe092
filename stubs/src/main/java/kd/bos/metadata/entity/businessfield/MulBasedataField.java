// Stand-in for the platform's multi-select base-data field metadata: keeps its edit style.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class MulBasedataField extends Field {

    private int basedataEditStyle;

    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }

    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }
}
