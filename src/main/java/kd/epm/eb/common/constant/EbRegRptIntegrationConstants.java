/*
 * Collects the string keys of the report-integration page for entity eb_integration_regrpt. These
 * include field names for import schemes, org mapping, check settings and periods, control keys
 * for tabs, toolbars and panels, and cache keys. The rest are file-extension strings and a few
 * literal values such as the & joiner and the no-break space. The class is not final and has an
 * implicit public constructor, but it declares only static constants.
 */
package kd.epm.eb.common.constant;

/***
 * 报表集成常量类
 */
public class EbRegRptIntegrationConstants {

	
	//表名
	public static final String ENTRY_NAME = "eb_integration_regrpt";
	
	//ID
	public static final String ID = "id";
	public static final String CURRENTTABKEY = "currenttabkey";

	// 报表编码
	public static final String NUMBER = "number";
	// 报表名称
	public static final String NAME = "name";
	/**
	 * MODEL and MODEL_ID differ only by the _id suffix, the same pattern as PERIOD and PERIOD_ID.
	 */
	public static final String MODEL = "model";
	public static final String MODEL_ID = "model_id";

	public static final String SCHEMETYPE = "schemetype";
	// 引入方式
	public static final String IMPORTTYPE = "importtype";
	// 是否引入批注
	public static final String ISIMPORTANNOTATION = "isimportannotation";
	// 是否引入附件
	public static final String ISIMPORTATTACHMENT = "isimportattachment";
	//测试模式下的文件类型
	public static final String FILETYPE = "filetype";
	//生成ini文件
	public static final String CREATEINIFILE = "createinifile";
	//合并产生ini文件
	public static final String MERGEINIFILE = "mergeinifile";
	
	//获取文件名相关缓存
	public static final String CACHE_FILENAME = "cachefilename";
	//获取sheet页名称相关缓存
	public static final String CACHE_SHEETNAME = "cachesheetname";
	//获取ini的缓存
	public static final String CACHE_INI = "cacheini";
	// 主体单位映射
	public static final String ORGMAPPINGENTITY = "orgmappingentity";
	// 实体列表
	public static final String ENTITYMEMBER = "entitymember";
	// 源系统实体编码
	public static final String SRCMEMBNUMBER = "srcmembnumber";
	// 源系统实体名称
	public static final String SRCMEMBNAME = "srcmembname";

	// 源系统报表类型
	public static final String SRCREPORTTYPE = "srcreporttype";
	// 报表数据类型
	public static final String REPORTDATATYPE = "reportdatatype";
	// 数据来源
	public static final String DATASOURCE = "datasource";
	// 主体单位映射-ID
	public static final String ORGMAPPINGENTITYID = "orgmappingentityid";

	// 稽核单位
	public static final String CHECKENTITY = "checkentity";
	// 稽核模板
	public static final String CHECKTEMPLATE = "checktemplate";
	// 稽核单位ID
	public static final String CHECKENTITYID = "checkentityid";
	//稽核
	public static final String CHECK = "check";
	//jiuqi
	public static final String JIUQI = "jiuqi";
	//稽核模式--稽核模式选择框
	public static final String JQCHKTYPE = "jqchktype";
	//按文件名截取
	public static final String FILE_NAME_CLICK = "filenameclick";
	//按sheet页名称截取
	public static final String SHEET_NAME_CLICK = "reportnameclick";
	//按单位编码截取
	public static final String INI_CLICK = "iniclick";
	//测试模式下的文件类型--文件类型
	public static final String TYPE_FILE = "1";
	//测试模式下的文件类型--sheet页类型
	public static final String TYPE_SHEET = "2";
	//value
	public static final String VALUE = "value";
	//连接使用
	public static final String JOIN_STR = "&";
	//附件的panel
	public static final String ATTACHMENTPANELAP = "attachmentpanelap";
	//tabap
	public static final String TABAP = "tabap";
	//常规报表页签
	public static final String REGULARREPORT = "regularreport";
	//选中页签值
	public static final String TABSELECTED = "tabSelected";
	//false
	public static final String FALSE = "false";
	//true
	public static final String TRUE = "true";
	//状态
	public static final String STATUS = "status";
	//引入过程文本显示框
	public static final String TITLEAPANEL = "titleapanel";
	//具体内容
	public static final String CONENTPANEL = "conentpanel";
	//方案选择--保存方案用到
	public static final String SCHEME_ID = "scheme";
	//单元格映射的panel
	public static final String CELLMAPPING = "flexpanelap12";
	
	/**
	 * ADVCONTOOLBARAP11 and ADVCONTOOLBARAP1 differ only by a trailing 1, so using one in place of
	 * the other addresses a different control key.
	 */
	public static final String ADVCONTOOLBARAP11 = "advcontoolbarap11";
	
	public static final String ADVCONTOOLBARAP1 = "advcontoolbarap1";
	//解析按钮
	public static final String PARSE = "parse";
	//自动期间按钮
	public static final String AUTO_PERIOD = "autoperiod";
	//期间
	public static final String PERIOD = "period";
	//期间id
	public static final String PERIOD_ID = "period_id";
	//原期间
	public static final String SRCPERIOD = "srcperiod";
	//期间实体
	public static final String PERIOD_ENTITY = "periodentity";

	//报表引入方案
	public static final String SAVESCHEME = "savescheme";
	//报表字段
	public static final String TEMPLATE = "template";
	//映射字段
	public static final String MAPPING = "mapping";
	
	public static final String FILTERCONTAINERAP = "filtercontainerap";
	
	public static final String BILLLISTAP = "billlistap";
	
	/**
	 * The toolbar button keys share the btn_ prefix: addnew, refresh, delete and copy.
	 */
	public static final String BTN_ADDNEW = "btn_addnew";
	
	public static final String BTN_REFRESH = "btn_refresh";
	
	public static final String BTN_DELETE = "btn_delete";
	
	public static final String BTN_COPY = "btn_copy";
	public static final String EXCELMD5 = "excelmd5";
	
	/**
	 * The dotted forms match a whole file-name ending. For example, report.xlsx ends with .xlsx
	 * but not with .xls, so each extension needs its own check.
	 */
	public static final String FILE_TYPE_XML = ".xml";
	
	public static final String FILE_TYPE_XLSX = ".xlsx";
	
	public static final String FILE_TYPE_XLS = ".xls";
	
	/**
	 * Bare extension values without the dot, for comparing an extension already split from the
	 * name.
	 */
	public static final String FILE_TYPE_XLS_NO_POINT = "xls";
	
	public static final String FILE_TYPE_XLSX_NO_POINT = "xlsx";

	/**
	 * clearData, isExcelUpload, excelSheet, reloadCellMapping and sheetEntrySize are mixed-case,
	 * unlike the lower-case field keys around them.
	 */
	public static final String CLEARDATA = "clearData";
	
	public static final String IS_EXCEL_UPLOAD = "isExcelUpload";
	
	public static final String SHEETENTRY = "sheetentry";
	
	public static final String SHEETNAME = "sheetname";
	
	/**
	 * sheetname with a jq prefix, the same prefix used by JQCHKTYPE.
	 */
	public static final String JQSHEETNAME = "jqsheetname";
	
	public static final String SHEETMAPPINGTYPE = "sheetmappingtype";
	
	public static final String SHEET_MAPPING_ID = "sheetmappingid";
	
	public static final String EXCELSHEET = "excelSheet";
	
	public static final String ReloadCellMapping = "reloadCellMapping";
	
	public static final String SHEET_ENTRY_SIZE = "sheetEntrySize";
	public static final String REFRESH = "refresh";
	/**
	 * Unicode U+00A0, the no-break space. String.trim() does not remove it, because trim strips
	 * only characters up to U+0020.
	 */
	public static final String NBSP ="\u00A0";
	public static final String SEQ = "seq";
	/**
	 * ENABLE and DISABLE are plain lower-case words. TRUE and FALSE above are also lower case and
	 * equal what Boolean.toString returns.
	 */
	public static final String ENABLE = "enable";
	public static final String DISABLE = "disable";
}
