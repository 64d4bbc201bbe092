package kd.epm.eb.common.constant;

/**
 * Cache keys whose values equal their names; the FIX_ key and the context key are kept apart.
 */
public interface TemplateTitleSettingConstant {

    /**
     * 固定 缓存 动态模板标题快捷设置页面 参数 对象
     */
    String FIX_TEMPLATE_DYN_TITLE_OPEN_POJO = "FIX_TEMPLATE_DYN_TITLE_OPEN_POJO" ;


    /**
     * 缓存 动态模板标题快捷设置 参数对象
     */
    String TEMPLATE_DYN_TITLE_CONTEXT = "TEMPLATE_DYN_TITLE_CONTEXT";
}
