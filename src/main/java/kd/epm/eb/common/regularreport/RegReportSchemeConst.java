/*
 * Gathers the string keys that regular-report scheme code shares: entity and field keys, page
 * control and button keys, cache and callback keys, file suffixes and textual flag values. Every
 * member is a public static final String initialised from a literal, so it is a compile-time
 * constant whose value is copied into callers at build time; callers must be rebuilt when a value
 * changes. Several constants hold the same value under different names, so either name reaches the
 * same key.
 */
package kd.epm.eb.common.regularreport;

public class RegReportSchemeConst {

    /**
     * Has the same form as the "epm-eb-common" argument that the enums pass to
     * MultiLangEnumBridge; EPM_EB_OPPLUGIN below follows the same pattern.
     */
    public static final String EPM_EB_FORMPLUGIN = "epm-eb-formplugin";

    public static final String EPM_EB_OPPLUGIN = "epm-eb-opplugin";

    public static final String ID = "id";
    public static final String CURRENTTABKEY = "currenttabkey";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String MODEL = "model";
    /**
     * Uses an underscore form, unlike the dotted TEMPLATE_ID, TEMPLATE_NAME and TEMPLATE_NUMBER
     * further down, so the two styles must not be swapped when building keys.
     */
    public static final String MODEL_ID = "model_id";

    public static final String CREATOR = "creator";
    public static final String MODIFIER = "modifier";
    public static final String CREATETIME = "createtime";
    public static final String MODIFYTIME = "modifytime";

    public static final String SCHEMETYPE = "schemetype";

    /**
     * 导入方式
     */
    public static final String IMPORTTYPE = "importtype";

    /**
     * 导入批注
     */
    public static final String ISIMPORTANNOTATION = "isimportannotation";

    /**
     * 导入附件
     */
    public static final String ISIMPORTATTACHMENT = "isimportattachment";

    /**
     * 文件类型
     */
    public static final String FILETYPE = "filetype";

    /**
     * 生成ini配置文件
     */
    public static final String CREATEINIFILE = "createinifile";

    /**
     * 合并ini配置文件
     */
    public static final String MERGEINIFILE = "mergeinifile";

    public static final String VIEW = "view";

    /**
     * The value is camel-case, so any comparison against it must match that exact casing.
     */
    public static final String CLOSE_CALLBACK_ENTITY = "entityCloseCallback";

    /**
     * 组织映射分录标识
     */
    public static final String ORGMAPPINGENTITY = "orgmappingentity";
    /**
     * 组织成员
     */
    public static final String ENTITYMEMBER = "entitymember";
    /**
     * 源组织成员编码
     */
    public static final String SRCMEMBNUMBER = "srcmembnumber";
    /**
     * 源组织成员名称
     */
    public static final String SRCMEMBNAME = "srcmembname";
    /**
     * 源组织报表口径
     */
    public static final String SRCREPORTTYPE = "srcreporttype";

    /**
     * 数据源
     */
    public static final String DATASOURCE = "datasource";

    /**
     * 组织映射组织维度
     */
    public static final String ORGMAPPINGENTITYID = "orgmappingentityid";

    /**
     * 核对标识
     */
    public static final String CHECKENTITY = "checkentity";

    /**
     * 核对维度
     */
    public static final String CHECKENTITYID = "checkentityid";

    /**
     * 核对
     */
    public static final String CHECK = "check";


    /**
     * 移动EpmModel
     */
    public static final String BIZ_MODEL = "bizmodel";

    /**
     * 移动JiuQiCode
     */
    public static final String JIUQI = "jiuqi";

    /**
     * 校验内容
     */
    public static final String JQCHKTYPE = "jqchktype";

    /**
     * 缓存文件名
     */
    public static final String CACHE_FILE_NAME = "cachefilename";

    /**
     * 文件名
     */
    public static final String FILE_NAME = "filename";

    /**
     * 缓存sheet名
     */
    public static final String CACHE_SHEET_NAME = "cachesheetname";

    /**
     * sheet名
     */
    public static final String SHEET_NAME = "sheetname";

    /**
     * 缓存ini
     */
    public static final String CACHE_INI = "cacheini";

    /**
     * 文件名选择标识
     */
    public static final String FILE_NAME_CLICK = "filenameclick";

    /**
     * sheet名选择标识
     */
    public static final String SHEET_NAME_CLICK = "reportnameclick";

    /**
     * ini选择标识
     */
    public static final String INI_CLICK = "iniclick";

    public static final String VALUE = "value";

    /**
     * Single ampersand separator; a value that itself contains "&" cannot be split back into its
     * parts unambiguously.
     */
    public static final String JOIN_STR = "&";

    public static final String ATTACHMENTPANELAP = "attachmentpanelap";

    public static final String TABAP = "tabap";

    public static final String REGULARREPORT = "regularreport";

    public static final String TABSELECTED = "tabSelected";

    /**
     * Holds the text "false" rather than a boolean, so it matches Boolean.toString(false) and is
     * compared with equals, not ==; TRUE below mirrors it with "true".
     */
    public static final String FALSE = "false";

    public static final String TRUE = "true";

    public static final String STATUS = "status";

    public static final String TITLEAPANEL = "titleapanel";

    public static final String CONENTPANEL = "conentpanel";

    /**
     * The value is "scheme" even though the constant's name ends in _ID.
     */
    public static final String SCHEME_ID = "scheme";

    /**
     * The value is a panel control key, "flexpanelap12", not the word that the constant's name
     * suggests.
     */
    public static final String CELLMAPPING = "flexpanelap12";

    public static final String ADVCONTOOLBARAP11 = "advcontoolbarap11";

    public static final String ADVCONTOOLBARAP1 = "advcontoolbarap1";

    public static final String PARSE = "parse";

    public static final String AUTO_PERIOD = "autoperiod";

    public static final String PERIOD = "period";

    public static final String PERIOD_ENTITY = "periodentity";

    public static final String SAVESCHEME = "savescheme";

    public static final String TEMPLATE = "template";

    public static final String MAPPING = "mapping";

    public static final String FILTERCONTAINERAP = "filtercontainerap";

    public static final String BILLLISTAP = "billlistap";

    public static final String BTN_ADDNEW = "btn_addnew";

    public static final String BTN_REFRESH = "btn_refresh";

    public static final String BTN_DELETE = "btn_delete";

    public static final String BTN_COPY = "btn_copy";

    public static final String CHECKTEMPLATE = "checktemplate";

    public static final String EXCELMD5 = "excelmd5";

    /**
     * Suffixes with a leading dot suit endsWith checks on whole file names, while the _NO_POINT
     * forms suit comparison with an extension already split off; "a.xlsx".endsWith(".xls") is
     * false, so the two Excel checks do not overlap.
     */
    public static final String FILE_TYPE_XML = ".xml";

    public static final String FILE_TYPE_XLSX = ".xlsx";

    public static final String FILE_TYPE_XLS = ".xls";

    public static final String FILE_TYPE_XLS_NO_POINT = "xls";

    public static final String FILE_TYPE_XLSX_NO_POINT = "xlsx";

    public static final String CLEARDATA = "clearData";

    public static final String IS_EXCEL_UPLOAD = "isExcelUpload";

    public static final String SHEETENTRY = "sheetentry";

    /**
     * Same value as SHEET_NAME above, so both constants name one key.
     */
    public static final String SHEETNAME = "sheetname";

    public static final String JQSHEETNAME = "jqsheetname";

    public static final String SHEETMAPPINGTYPE = "sheetmappingtype";

    public static final String SHEET_MAPPING_ID = "sheetmappingid";

    public static final String EXCELSHEET = "excelSheet";

    /**
     * Unlike the rest of the class, this constant is named in camel case, and its value is
     * camel-case too.
     */
    public static final String ReloadCellMapping = "reloadCellMapping";

    public static final String SHEET_ENTRY_SIZE = "sheetEntrySize";

    public static final String REFRESH = "refresh";

    /**
     * Non-breaking space U+00A0; String.trim() only strips characters up to U+0020, so this
     * character survives trim and needs separate handling.
     */
    public static final String NBSP = "\u00a0";

    public static final String SEQ = "seq";

    public static final String SUBMIT = "submit";

    public static final String UNSUBMIT = "unsubmit";

    /**
     * The value is "new_close", not the bare word "close".
     */
    public static final String CLOSE = "new_close";

    public static final String RPAINTE = "rpainte";

    public static final String ISFLOAT = "isfloat";

    public static final String MAPPING_TYPE = "mappingtype";

    public static final String MAPPING_STATUS = "mappingstatus";

    public static final String EFFECT_STATUS = "effectstatus";

    /**
     * Dotted path into the template reference, used in the same way as TEMPLATE_NAME and
     * TEMPLATE_NUMBER below.
     */
    public static final String TEMPLATE_ID = "template.id";

    public static final String FLOAT_MAPPING = "floatmapping";

    /**
     * Same value as SHEETMAPPINGTYPE, so both constants name one key.
     */
    public static final String SHEET_MAPPING_TYPE = "sheetmappingtype";

    public static final String TEMPLATE_NAME = "template.name";

    public static final String TEMPLATE_NUMBER = "template.number";
    /**
     * 手工导入结果文件的范围
     */
    public static final String JQRANGE = "jqrange";
    /**
     * 手工导入结果后台生成的dbf文件
     */
    public static final String JQDBFFILE = "jqdbffile";
    /**
     * 是否需要刷新List界面
     */
    public static final String NEED_REFRESHLIST = "NEED_REFRESHLIST";


}
