/*
 * Names the eb_templatestyle entity and its field keys as string constants: id and model, name and
 * number, separate JSON fields for row, column, cell, block-name and title styles, and a
 * default-scheme flag.
 */
package kd.epm.eb.common.orm.templatestyle;

public interface EbTemplatestyleOrmConstant {

	String eb_templatestyle = "eb_templatestyle";

	/**
	 * 主键
	 */
	String id = "id";

	/**
	 * 所属模型
	 */
	String model = "model";

	/**
	 * 名称
	 */
	String name = "name";

	/**
	 * 编号
	 */
	String number = "number";

	/**
	 * 行样式
	 */
	String rowjson = "rowjson";

	/**
	 * 列样式
	 */
	String coljson = "coljson";

	/**
	 * 单元格样式 
	 */
	String celjson = "celjson";

	/**
	 * 报表块名称样式
	 */
	String attrjson = "attrjson";

	/**
	 * 表标题样式
	 */
	String titjson = "titjson";

	/**
	 * 是否默认样式方案
	 */
	String isdefault = "isdefault";
}
