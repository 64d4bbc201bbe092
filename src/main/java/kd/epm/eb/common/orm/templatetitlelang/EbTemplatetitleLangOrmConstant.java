/*
 * Names the eb_templatetitle_lang entity and its field keys as string constants, including
 * separate keys for the table area, the title area and the prefix and suffix texts.
 */
package kd.epm.eb.common.orm.templatetitlelang;

public interface EbTemplatetitleLangOrmConstant {

	String eb_templatetitle_lang = "eb_templatetitle_lang";

	/**
	 * 主键
	 */
	String id = "id";

	/**
	 * 标识
	 */
	String number = "number";

	/**
	 * 所属模型
	 */
	String model = "model";

	/**
	 * 所属模板
	 */
	String template = "template";

	/**
	 * 表格区域
	 */
	String arearange = "arearange";

	/**
	 * 表格标题区域
	 */
	String titlerange = "titlerange";

	/**
	 * 加前缀
	 */
	String pretext = "pretext";

	/**
	 * 加后缀
	 */
	String suftext = "suftext";
}
