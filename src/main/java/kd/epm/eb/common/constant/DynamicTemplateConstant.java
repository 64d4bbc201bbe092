/*
 * Gathers the string keys of the dynamic template designer. These cover tab pages and base-info
 * fields, style-page controls, and layout panels for the row, column and page (appendix) parts.
 * They also cover toolbar buttons, page-cache keys, invoke names and callback ids. Many values are
 * built from shared stems so related keys line up: row_, col_, cel_ and tit_ colour keys, the
 * rowdim, coldim and pagedim panel prefixes, and the _row, _col and _page button suffixes. Some
 * values repeat across constants, and mixed-case values such as designerPageId and TemplateModel
 * must be matched exactly.
 */
package kd.epm.eb.common.constant;

/**
 * 动态模板相关的Constant
 *
 */
public interface DynamicTemplateConstant {

    /**
     * 改变
     */
    String change = "change";
    /**
     * 模板TAB
     */
    String template_tab= "template_tab";
    /**
     * 布局页
     */
    String tabpageap_layout = "tabpageap_layout";
    /**
     * 基本信息页
     */
    String tabpageap_baseinfo = "tabpageap_baseinfo";
    /**
     * 样式页
     */
    String tabpageap_style = "tabpageap_style";

    /**
     * 模板编号
     */
    String template_number = "template_number";
    /**
     * 模板名称
     */
    String template_name = "template_name";
    /**
     * 模板类型
     */
    String template_type = "template_type";
    /**
     * 模板目录
     */
    String template_catalog = "template_catalog";
    /**
     * 模板取数源
     */
    String template_dataset = "template_dataset";
    /**
     * 模板单位
     */
    String template_unit = "template_unit";
    /**
     * 模板只读
     */
    String template_readonly = "template_readonly";
    /**
     * 模板报表只读
     */
    String template_rptreadonly = "template_rptreadonly";
    /**
     * 动态模板页面动态模板按钮
     */
    String template_dim_relation = "template_dim_relation";

    /**
     * 动态模板页面动态模板按钮中的维度关联按钮时的下拉菜单
     */
    String template_dimrelation_info = "template_dimrelation_info";

    /**
     * 动态模板页面，动态模板按钮，打开模板时执行规则
     */
    String template_runrulewhenopen = "template_runrulewhenopen";
    /**
     * 动态模板页面，动态模板按钮，打开模板时检查
     */
    String template_examinewhenopen = "template_examinewhenopen";
    /**
     * 动态模板页面，动态模板按钮，二次加载时重新计算
     */
    String template_loatcalculate = "template_loatcalculate";
    /**
     * 动态模板页面，动态模板按钮，虚拟化模式
     */
    String template_virtualmode = "template_virtualmode";
    /**
     *动态模板页面，动态模板按钮，平台同步计算公式
     */
    String template_synccalcrule = "template_synccalcrule";

    /**
     * 区域是否设置过
     */
    String issetarea = "issetarea";

    /**
     * Short stems for the style page. row, col, cel and tit match the prefixes of the colour keys
     * further down, such as row_bg_color, col_fore_color, cel_input_color and tit_bg_color.
     */
    String row = "row";
    /**
     * col holds the same value as SUFFIX_COL, and row the same as SUFFIX_ROW, so a comparison by
     * value cannot tell which constant was used.
     */
    String col = "col";
    String cel = "cel";
    String tit = "tit";
    String hori = "hori";
    String vert = "vert";
    String font = "font";
    /**
     * top, mid and below are three separate keys in one group with left and right further on. None
     * of these values is shared with another constant in this interface.
     */
    String top = "top";
    String mid = "mid";
    String below = "below";
    String b = "b";
    String i = "i";
    String u = "u";
    String left = "left";
    String right = "right";
    /**
     * btn matches the _btn ending of template_change_btn, template_new_btn, template_save_btn and
     * template_delete_btn.
     */
    String btn = "btn";
    String unset = "unset";
    /**
     * 样式页签下方态势图
     */
    String style_scheme = "style_scheme";
    /**
     * 态势图使用 vector
     */
    String vectorap = "vectorap";

    /**
     * 点击态势名称 打开面板 弹框中点击确认后 面板关闭的，执行回调方法
     */
    String scheme_name_close_callback = "scheme_name_close_callback";

    /**
     * 态势另存为时，新弹出页面关闭的回调
     */
    String scheme_saveas_close_callback = "scheme_saveas_close_callback";


    /**
     * Row settings start with the show name, then background and foreground colours. Each colour
     * key is followed by a twin whose value is the same key with _cc appended.
     */
    String row_show_name = "row_show_name";
    /**
     * 设置框
     */
    String row_bg_color = "row_bg_color";
    /**
     * Each _cc key is its base key plus _cc, for example row_bg_color to row_bg_color_cc.
     */
    String row_bg_color_cc = "row_bg_color_cc";
    String row_fore_color = "row_fore_color";
    String row_fore_color_cc = "row_fore_color_cc";
    /**
     * Column keys mirror the row keys one for one, with col_ in place of row_.
     */
    String col_show_name = "col_show_name";
    String col_bg_color = "col_bg_color";
    String col_bg_color_cc = "col_bg_color_cc";
    String col_fore_color = "col_fore_color";
    String col_fore_color_cc = "col_fore_color_cc";

    /**
     * Cell keys cover input, read-only and foreground colours, each with a _cc twin;
     * cel_empty_row_column is the only cell key without one.
     */
    String cel_input_color = "cel_input_color";
    String cel_input_color_cc = "cel_input_color_cc";
    String cel_read_only_color = "cel_read_only_color";
    String cel_read_only_color_cc = "cel_read_only_color_cc";
    String cel_fore_color = "cel_fore_color";
    String cel_fore_color_cc = "cel_fore_color_cc";
    String cel_empty_row_column = "cel_empty_row_column";

    /**
     * The list key is eb_templatestyle with a _list suffix.
     */
    String eb_templatestyle = "eb_templatestyle";
    String eb_templatestyle_list = "eb_templatestyle_list";


    /**
     * 整行样式
     */
    String tit_show_name = "tit_show_name";
    /**
     * Title colour keys follow the same _cc twin scheme as the row keys above.
     */
    String tit_bg_color = "tit_bg_color";
    String tit_bg_color_cc = "tit_bg_color_cc";

    /**
     * 态魏参数设置
     */
    String org_2 = "org";
    /**
     * These keys sit with org_2 under the parameter-settings heading. Each value equals its
     * constant name in lower case, unlike org_2, whose value is org.
     */
    String period = "period";
    String version = "version";
    String monetary = "monetary";

    /**
     * 切换模板
     */
    String template_change_btn = "template_change_btn";
    /**
     * 新建模板
     */
    String template_new_btn = "template_new_btn";
    /**
     * 保存模板
     */
    String template_save_btn = "template_save_btn";
    /**
     * 删除模板
     */
    String template_delete_btn = "template_delete_btn";

    /**
     * 样式页面下方的左树部分
     */
    String templatestyleexpand = "templatestyleexpand";

    /**
     * 选区的字体样式
     */
    String fontstyle = "fontstyle";
    /**
     * 选区的字体大小
     */
    String fontsize = "fontsize";
    /**
     * 当前可用的样式id
     */
    String CURRENT_TEMPLATE_STYLE_ID = "CURRENT_TEMPLATE_STYLE_ID";


    /**
     * 缓存 页面容器 存储页面（用于维度穿透页面的关闭处理等）
     */
    String CACHE_PAGE_POOL = "pagePool";
    /**
     * 当前设计器页面id
     */
    String DESIGNER_PAGE_ID = "designerPageId";

    /**
     * 动态模板Form
     */
    String EB_DYNATEMPLATEDESIGNER = "eb_dynatemplatedesigner";
    /**
     * 动态模板设计器缓存模型
     */
    String CACHE_TEMPLATE_MODEL = "TemplateModel";

    //设计器二型新增面板-----StarT
    /**
     * 布局面板
     */
    String LAYOUTPANEL = "layoutpanel";
    /**
     * 行面板，包含单个行维度分组的全部信息
     * 行tabap组
     */
    String ROWPANEL_PARENT = "rowpanel";
    /**
     * 列面板，包含单个行维度分组的全部信息
     * 列tap组
     */
    String COLPANEL_PARENT = "colpanel";
    /**
     * 附表面板
     * 附表tap组
     */
    String PAGEPANEL_PARENT = "pagepanel";
    /**
     * 附表-画布
     * 附表拖拽面板 放置
     */
    String PAGEDIMPANEL = "pagedimpanel";
    /**
     * 行-画布
     * 行面板中的放置维度面板的 panel
     */
    String ROWDIMPANEL = "rowdimpanel";
    /**
     * 列-画布
     * 列面板中的放置维度面板的 panel
     */
    String COLDIMPANEL = "coldimpanel";

    /**
     *  scan.js 行 属性 drop 扫描key
     */
    String ROWPARENTPANEL_DROPPABLE ="rowparentpanel";

    /**
     *  scan.js 列 属性 drop 扫描key
     */
    String COLPARENTPANEL_DROPPABLE ="colparentpanel";
    /**
     * 行面板标识符
     */
    String DESIGNER_ROW_TAB = "rowtabap";
    /**
     * 列面板标识符
     */
    String DESIGNER_COL_TAB = "coltabap";

    /**
     * 行面板 前缀
     */
    String PRE_ROWPART = "rowpart";
    /**
     * 列面板 前缀
     */
    String PRE_COLPART = "colpart";

    /**
     * row 后缀
     */
    String SUFFIX_ROW = "row";
    /**
     * col 后缀
     */
    String SUFFIX_COL = "col";

    /**
     * page 后缀
     */
    String SUFFIX_PAGE = "page";

    /**
     * The value ends in an underscore, so it reads as a prefix with more text appended after it.
     */
    String KEY_EBF7_ = "dim_ebf7_";

    /**
     * Unlike KEY_EBF7_, this prefix value has no trailing underscore.
     */
    String KEY_USERDEFINED_F7_PREFIX = "customize";

    /**
     * 度量
     */
    String KEY_METRIC = "metric";
    //自定义drop参数
    String CUSTOM_DROP = "drop";
    /**
     * Mixed-case value closeTab, declared beside CUSTOM_DROP (drop) under the custom drop
     * parameter note.
     */
    String CUSTOM_CLOSE_TAB = "closeTab";

    /**
     * 添加tap页
     * 行面板
     */
    String BTN_ADDROWPART = "btn_addrowpart";
    /**
     * 添加tap页
     * 列面板
     */
    String BTN_ADDCOLPART = "btn_addcolpart";
    /**
     * 行页面工具栏
     */
    String ROWPARTTOOL = "rowparttool";
    /**
     * 列页面工具栏
     */
    String COLPARTTOOL = "colparttool";
    /**
     * 附表页面工具栏
     */
    String PAGEPARTTOOL = "pageparttool";

    /**
     * 隐藏维度按钮
     */
    String HIDDENDIM_ROW = "hiddendim_row";
    /**
     * 属性设置按钮
     */
    String SETPROPERTY_ROW = "setproperty_row";
    /**
     * 设置范围过滤
     */
    String SETFILTERDIM_ROW = "setfilterdim_row";
    /**
     * 隐藏维度按钮
     */
    String HIDDENDIM_COL = "hiddendim_col";
    /**
     * 属性设置按钮
     */
    String SETPROPERTY_COL = "setproperty_col";
    /**
     * 设置范围过滤
     */
    String SETFILTERDIM_COL = "setfilterdim_col";

    /**
     * 隐藏维度按钮
     */
    String HIDDENDIM_PAGE = "hiddendim_page";
    /**
     * 属性设置按钮
     */
    String SETPROPERTY_PAGE = "setproperty_page";
    /**
     * 设置范围过滤
     */
    String SETFILTERDIM_PAGE = "setfilterdim_page";
    /**
     * 刷新模板的tap（ps：danymictemplateedesinger 中的
     */
    String UPDATETEMPLATE = "updatetemplate";
    /**
     * 更新设计模型的 invoke.String 1-》 行 2-》 列 3-》 页面
     * arr [ 0 -》 模型 , 1 -》操作对应的drag集合 ]
     */
    String UPDATETEMPLATEMODEL = "updateTemplateModel";

    /**
     * 更新 行列区域 开始位置
     */
    String UPDATESTARTPOSITION = "updateStartPosition";

    /**
     * 延迟刷新 updateTemplateModel 中doUpdateTemplate
     */
    String DELAYREFRESH = "delayrefresh";

    /**
     * 设置列部分系统变量
     */
    String SETSYSCURVAR_COL ="setsyscurvar_col";

    /**
     * 设置行部分系统变量
     */
    String SETSYSCURVAR_ROW ="setsyscurvar_row";

    /**
     * 设置列部分只读
     */
    String SETREADONLY_COL ="setreadonly_col";

    /**
     * 设置行部分只读
     */
    String SETREADONLY_ROW ="setreadonly_row";


    /**
     * 选中 模板值点 例 B3： 的 点
     */
    String ALL ="allPoint";
    /**
     * 设置设计模型的统一前缀
     */
    /**
     * (row)statisticmodify[row_1].
     */
    String ROWPANEL_PREFIX ="rowdim";
    /**
     * 统一前缀 col
     */
    String COLPANEL_PREFIX="coldim";
    /**
     * 统一前缀 page
     */
    String PAGEPANEL_PREFIX="pagedim";

    /**
     * 所有的行维度key
     */
    String CACHE_ALL_ROW_PART_KEYS ="all_row_part_keys";
    /**
     * 所有的列维度key
     */
    String CACHE_ALL_COL_PART_KEYS ="all_col_part_keys";
    /**
     * 只读成员信息
     */
    String CACHE_READONLY_INFO ="readonly_member_map";
    //设计器二型新增面板-----End

    //面板回调命名---start
    /**
     * 属性设置面板
     */
    String CALLBACK_PROPERTYSETTING = "propertySetting";

    /**
     * 设置只读成员面板
     */
    String CALLBACK_SET_READONLY_MEM = "callback_set_readonly_mem";
    //面板回调命名---end

    /**
     * 模板底部左右布局 左边树开启关闭按钮
     */
    String splitcontainerap_below = "splitcontainerap_below";
    //模板底部左右布局 右边样式面板
    String splitpanelap_tem_right = "splitpanelap_tem_right";


    /**
     * 更新
     */
    String update = "update";

    /**
     * 模板的编号字段
     */
    String number = "number";

    /**
     * 模板的名称
     */
    String name = "name";

    /**
     * 模板的一型二型区分字段
     */
    String part = "part";

    /**
     * The value equals the constant name itself in upper case, like CURRENT_TEMPLATE_STYLE_ID
     * above.
     */
    String HIDE_DIMENSION_CLOSE_CALL_BACK = "HIDE_DIMENSION_CLOSE_CALL_BACK";

    /**
     * 报表签章标记，
     * 0 无签章方案
     * 1 一个签章方案
     * 大于1 多个签章方案
     */
    String sign ="sign";
    /**
     * 报表适用范围标记，
     * 1 组织模板
     * 2 公共报表
     */
    String scope ="scope";

    /**
     * 公式返回 页面 ID
     */
    String F7_RETURN = "f7return";

    /**
     * F8 公式返回 页面 ID
     */
    String F8_RETURN = "f8return";

    /**
     * 样式操作
     */
    String EB_TEMPLATE_STYLEOP = "eb_template_styleop";

    /**
     * label  保存
     */
    String LAB_SAVE="lab_save";
    /**
     * label  另存为
     */
    String LAB_SAVEAS = "lab_saveas";
    /**
     * label  重命名
     */
    String LAB_RANAME = "lab_rename";
    /**
     * label  删除
     */
    String LAB_DEL="lab_del";

    /**
     * 当前展开的态势设置，编号-id 对应关系
     */
    String STYLE_NUMBER_CACHE = "styleNumberCache";

    /**
     * 操作
     */
    String DELETE_OP = "delete";
    /**
     * DELETE_OP, RENAME_OP and SET_DEFAULT_OP name the style operations. Their values are plain
     * lower-case words, with set_default joined by an underscore.
     */
    String RENAME_OP = "rename";
    String SET_DEFAULT_OP = "set_default";

    /**
     * 删除确认对话框的 callback Id
     */
    String delete_confirm_callback = "delete_confirm_callback";

    /**
     * 重命名对话框关闭的 callback Id
     */
    String rename_closed_callback = "rename_closed_callback";


    /**
     * A lower-case key, distinct from the upper-case CURRENT_TEMPLATE_STYLE_ID, since the two
     * strings differ.
     */
    String curr_style_id = "curr_style_id";

    /**
     * 表单标识：动态模板设计器 只读成员页面 ID
     */
    String EB_SET_READONLY_FORM = "eb_dyntpl_readonlysetting";
    /**
     * 动态模板设计器 - 只读成员选择 ID基础资料
     */
    String EB_SET_READONLY_BASEDATA = "eb_dyntempl_readonlymems";
}
