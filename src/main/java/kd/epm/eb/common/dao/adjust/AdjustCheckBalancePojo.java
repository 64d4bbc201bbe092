/*
 * Mutable data holder for one row of an adjustment budget check result. Each dimension (document,
 * organization, account, custom dimension combination, metric, ic, period) is kept as a display
 * name plus a code, along with the control settings and four BigDecimal amounts. The members are
 * plain getters and setters with no logic tying the amounts together. Only getICNumberByDefault
 * applies a rule, replacing a missing ic code with a fixed placeholder.
 */
package kd.epm.eb.common.dao.adjust;

import java.math.BigDecimal;

public class AdjustCheckBalancePojo {

	private String bizNumber;		//调整单编码
	private String entityName;		//组织
	private String entityNumber;	//组织编码
	/**
	 * Starts at 0 rather than null, so getEntitySeq returns 0 until a caller sets another value;
	 * setEntitySeq(null) can still leave it null.
	 */
	private Integer entitySeq = 0;		//组织排序
	private String accountName;		//会计科目
	private String accountNumber;	//会计科目编码
	private String customDimsName;	//自定义维度组合
	private String customDimsLongNumber;	//自定义维度组合编码
	private String metricName;		//指标
	private String metricNumber;	//指标编码
	/**
	 * May be null; getICNumberByDefault substitutes a placeholder code in that case, while
	 * getIcNumber returns the raw value.
	 */
	private String icNumber;
	private String icName;
	private String controlType;		//控制方式
	private String groupName;		//维度组名称
	private String beyondFlag;		//超预算预警
	private String period;			//期间
	private String periodNumber;			//期间编码

	/**
	 * The four amounts are stored independently and nothing here derives the balance from budget,
	 * occupation and execute, so whoever fills the object must set adjustCheckBalance itself.
	 */
	private BigDecimal adjustCheckBudget;   //调整额度
	private BigDecimal adjustCheckOccupation;   //调整占用
		private BigDecimal execute;			//执行数
	private BigDecimal adjustCheckBalance;  //调整后余额

	/**
	 * Boolean wrapper that stays null until set, so unboxing getEbByModel() into a boolean throws
	 * NullPointerException for an unset row.
	 */
	private Boolean ebByModel;	//是否按组织模型

	public String getBizNumber() {
		return bizNumber;
	}

	public void setBizNumber(String bizNumber) {
		this.bizNumber = bizNumber;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getCustomDimsName() {
		return customDimsName;
	}

	public void setCustomDimsName(String customDimsName) {
		this.customDimsName = customDimsName;
	}

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	public String getIcName() {
		return icName;
	}

	public void setIcName(String icName) {
		this.icName = icName;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getBeyondFlag() {
		return beyondFlag;
	}

	public void setBeyondFlag(String beyondFlag) {
		this.beyondFlag = beyondFlag;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public BigDecimal getAdjustCheckBudget() {
		return adjustCheckBudget;
	}

	public void setAdjustCheckBudget(BigDecimal adjustCheckBudget) {
		this.adjustCheckBudget = adjustCheckBudget;
	}

	public BigDecimal getAdjustCheckOccupation() {
		return adjustCheckOccupation;
	}

	public void setAdjustCheckOccupation(BigDecimal adjustCheckOccupation) {
		this.adjustCheckOccupation = adjustCheckOccupation;
	}

	public BigDecimal getExecute() {
		return execute;
	}

	public void setExecute(BigDecimal execute) {
		this.execute = execute;
	}

	public BigDecimal getAdjustCheckBalance() {
		return adjustCheckBalance;
	}

	public void setAdjustCheckBalance(BigDecimal adjustCheckBalance) {
		this.adjustCheckBalance = adjustCheckBalance;
	}

	public Boolean getEbByModel() {
		return ebByModel;
	}

	public void setEbByModel(Boolean ebByModel) {
		this.ebByModel = ebByModel;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getCustomDimsLongNumber() {
		return customDimsLongNumber;
	}

	public void setCustomDimsLongNumber(String customDimsLongNumber) {
		this.customDimsLongNumber = customDimsLongNumber;
	}

	public String getMetricNumber() {
		return metricNumber;
	}

	public void setMetricNumber(String metricNumber) {
		this.metricNumber = metricNumber;
	}

	public String getIcNumber() {
		return icNumber;
	}

	public void setIcNumber(String icNumber) {
		this.icNumber = icNumber;
	}


	/**
	 * Only null is replaced: icNumber null gives "ICNone", "IC01" gives "IC01", and an empty
	 * string is returned unchanged.
	 */
	public String getICNumberByDefault(){
		if(icNumber==null){
			return "ICNone";
		}
		return getIcNumber();
	}

	public String getPeriodNumber() {
		return periodNumber;
	}

	public void setPeriodNumber(String periodNumber) {
		this.periodNumber = periodNumber;
	}

	public Integer getEntitySeq() {
		return entitySeq;
	}

	public void setEntitySeq(Integer entitySeq) {
		this.entitySeq = entitySeq;
	}
}
