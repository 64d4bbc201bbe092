/*
 * Carries four strings: area range, type, name and locale id. The only constructor takes all four
 * in that order, and each field has a plain getter and setter.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

public class FixReportRowSeqMuliTextDto implements Serializable {

	private static final long serialVersionUID = -5837209811053658542L;

	private String arearange; //区域范围

	private String type;//类型

	private String name; //名称

	private String localeid; //多语言id

	/**
	 * Stores the arguments unchanged, nulls included. Since this is the only constructor, every
	 * instance starts with all four values supplied by the caller.
	 */
	public FixReportRowSeqMuliTextDto(String arearange, String type, String name, String localeid) {
		this.arearange = arearange;
		this.type = type;
		this.name = name;
		this.localeid = localeid;
	}

	public String getArearange() {
		return arearange;
	}

	public void setArearange(String arearange) {
		this.arearange = arearange;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocaleid() {
		return localeid;
	}

	public void setLocaleid(String localeid) {
		this.localeid = localeid;
	}
}
