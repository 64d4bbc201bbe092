/*
 * Holds which parts of a rel query execution export are selected, as serializable flags that can
 * be set one by one through setters or together from a comma-delimited choice string.
 */
package kd.epm.eb.common.execanalyse;

import java.io.Serializable;

public class RelQueryExecuteExportSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean exportAll;
    private boolean exportOlapData;
    private boolean exportBillSummary;
    private boolean exportBillDetail;

    public RelQueryExecuteExportSetting() {

    }

    /**
     * A code matches only when it is wrapped in commas. For example, ",1,3," sets OLAP data and
     * bill detail, but "1,3" sets nothing. A null string leaves every flag false, and exportAll is
     * never set by this constructor.
     */
    public RelQueryExecuteExportSetting(String multiValue) {
        if (multiValue != null) {
            if (multiValue.contains(",1,")) {
                this.exportOlapData = true;
            }
            if (multiValue.contains(",2,")) {
                this.exportBillSummary = true;
            }
            if (multiValue.contains(",3,")) {
                this.exportBillDetail = true;
            }
        }
    }

    public boolean isExportAll() {
        return exportAll;
    }

    public void setExportAll(boolean exportAll) {
        this.exportAll = exportAll;
    }

    public boolean isExportOlapData() {
        return exportOlapData;
    }

    public void setExportOlapData(boolean exportOlapData) {
        this.exportOlapData = exportOlapData;
    }

    public boolean isExportBillSummary() {
        return exportBillSummary;
    }

    public void setExportBillSummary(boolean exportBillSummary) {
        this.exportBillSummary = exportBillSummary;
    }

    public boolean isExportBillDetail() {
        return exportBillDetail;
    }

    public void setExportBillDetail(boolean exportBillDetail) {
        this.exportBillDetail = exportBillDetail;
    }

    /**
     * True only when bill summary and bill detail are both exported; exporting just one of them
     * needs no group rows.
     */
    public boolean isNeedGroupRow() {
        return this.exportBillSummary && this.exportBillDetail;
    }

}
