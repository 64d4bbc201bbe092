// Stand-in for the platform's combo field metadata: keeps its list of choices.
package kd.bos.metadata.entity.commonfield;

import java.util.List;

public class ComboField extends Field {

    private List<ComboItem> items;

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }
}
