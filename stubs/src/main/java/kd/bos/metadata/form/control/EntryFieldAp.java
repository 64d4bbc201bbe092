// Stand-in for the platform's entry-grid column appearance metadata: a field appearance that also
// keeps its label direction and whether quick-add is offered.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {

    private String labelDirection;

    private boolean quickAddNew = true;

    public String getLabelDirection() {
        return labelDirection;
    }

    public void setLabelDirection(String labelDirection) {
        this.labelDirection = labelDirection;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }
}
