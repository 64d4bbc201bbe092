// Stand-in for the platform's field appearance metadata: where and how a field shows on a form
// (its field, lock states, whether a change fires the update event).
package kd.bos.metadata.form.control;

import kd.bos.metadata.entity.commonfield.Field;

public class FieldAp extends ControlAp {

    private boolean fireUpdEvt;

    private String lock;

    private Field field;

    public boolean isFireUpdEvt() {
        return fireUpdEvt;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
