// Stand-in for the platform's base-data (F7) field metadata: keeps whether the detail view opens.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {

    private boolean viewDetail = true;

    public boolean isViewDetail() {
        return viewDetail;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }
}
