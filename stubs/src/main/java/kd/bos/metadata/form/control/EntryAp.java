// Stand-in for the platform's entry-grid appearance metadata: page size and the sort/filter setting.
package kd.bos.metadata.form.control;

public class EntryAp extends ControlAp {

    private int pageRow;

    private int orderAndFilter;

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public int getOrderAndFilter() {
        return orderAndFilter;
    }

    public void setOrderAndFilter(int orderAndFilter) {
        this.orderAndFilter = orderAndFilter;
    }
}
