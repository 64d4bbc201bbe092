/*
 * Holds the keys of the template formula quick-setting page. These are its buttons, a cache key
 * for its parameter object, and field names for the formula type and the text before and after a
 * formula.
 */
package kd.epm.eb.common.constant;

public interface TemplateFormulaSettingConstant {

    String templateFormulaSettingPojo = "templateFormulaSettingPojo" ;
    String btn_ok = "btn_ok" ;
    String btn_clear = "btn_clear";
    String clear = "clear";

    /**
     * Equals Boolean.toString(true).
     */
    String true_STRING = "true";

    /**
     * 缓存 动态模板公式快捷设置 参数对象
     */
    String TEMPLATE_FORMULA_SETTING_CONTEXT_CACHE = "TEMPLATE_FORMULA_SETTING_CONTEXT_CACHE";

    /**
     * 公式类型
     */
    String formulatype = "formulatype";
    /**
     * 公式前文本
     */
    String pretext = "pretext";
    /**
     * 公式后文本
     */
    String suftext = "suftext";

    /**
     * 用于设置公式，在TemplateFormulaSettingPlugin 中使用（和F7，F8共用同一 TemplateFormulaSetting）
     */

    String setFormula = "setFormula";
    /**
     * Camel-case twins of formulatype, pretext and suftext above. Java strings are case-sensitive,
     * so formulaType and formulatype are different keys.
     */
    String formulaType = "formulaType";
    String preText = "preText";
    String sufText = "sufText";
    String templateFormulaSettingReturnPojo = "templateFormulaSettingReturnPojo";
}
