/*
 * Names the eb_templateformula_lang entity and its field keys as string constants; interface
 * fields are implicitly public, static and final.
 */
package kd.epm.eb.common.orm.templateformulalang;

public interface EbTemplateformulaLangOrmConstant {

	String eb_templateformula_lang = "eb_templateformula_lang";

	/**
	 * 主键
	 */
	String id = "id";

	/**
	 * 所属模型
	 */
	String model = "model";

	/**
	 * 所属模板
	 */
	String template = "template";

	/**
	 * 坐标
	 */
	String rect = "rect";

	/**
	 * 加前缀
	 */
	String pretext = "pretext";

	/**
	 * 加后缀
	 */
	String suftext = "suftext";
}
