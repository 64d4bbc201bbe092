/*
 * Holds one detail row of an adjustment bill as a serializable bean: its row position, the
 * dimension members it points to (period, budget period, entity, account, metric, ic and a list of
 * custom dimensions), a dataset id, three decimal amounts and a group number. It has no logic of
 * its own. Each getter returns the stored reference and each setter overwrites it, so the lists
 * and BasicData objects are shared with the caller, not copied.
 */
package kd.epm.eb.common.adjust;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * @Description 调整单明细
 */
public class AdjustBillDetail implements Serializable {
    /**
     * Fixed serialization id, so objects serialized earlier still deserialize after the class
     * changes. Changing this value makes those stored forms unreadable.
     */
    private static final long serialVersionUID = -2036605944190373777L;
    /**
     * Row position of this detail. As a primitive it reads 0 when never set, while every object
     * field reads null.
     */
    private int row;
    private BasicData period;
    private BasicData budgetPeriod;
    private BasicData entity;
    private BasicData account;
    private Long datasetId;
    private BasicData metric;
    private BasicData ic;
    /**
     * Custom dimension members beyond the fixed ones above. The same list instance is stored and
     * returned, so changes made through either reference are seen by both.
     */
    private List<CustomDim> customDimList;
    /**
     * The amounts are BigDecimal so decimal values stay exact. All three stay null until set, so
     * callers must check them before doing arithmetic.
     */
    private BigDecimal adjustData;
    private BigDecimal submitValue;
    private BigDecimal finalData;
    private String groupNum;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public BasicData getPeriod() {
        return period;
    }

    public void setPeriod(BasicData period) {
        this.period = period;
    }

    public BasicData getBudgetPeriod() {
        return budgetPeriod;
    }

    public void setBudgetPeriod(BasicData budgetPeriod) {
        this.budgetPeriod = budgetPeriod;
    }

    public BasicData getEntity() {
        return entity;
    }

    public void setEntity(BasicData entity) {
        this.entity = entity;
    }

    public BasicData getAccount() {
        return account;
    }

    public void setAccount(BasicData account) {
        this.account = account;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public BasicData getMetric() {
        return metric;
    }

    public void setMetric(BasicData metric) {
        this.metric = metric;
    }

    public BasicData getIc() {
        return ic;
    }

    public void setIc(BasicData ic) {
        this.ic = ic;
    }

    public List<CustomDim> getCustomDimList() {
        return customDimList;
    }

    public void setCustomDimList(List<CustomDim> customDimList) {
        this.customDimList = customDimList;
    }

    public BigDecimal getAdjustData() {
        return adjustData;
    }

    public void setAdjustData(BigDecimal adjustData) {
        this.adjustData = adjustData;
    }

    public BigDecimal getSubmitValue() {
        return submitValue;
    }

    public void setSubmitValue(BigDecimal submitValue) {
        this.submitValue = submitValue;
    }

    public BigDecimal getFinalData() {
        return finalData;
    }

    public void setFinalData(BigDecimal finalData) {
        this.finalData = finalData;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }
}
