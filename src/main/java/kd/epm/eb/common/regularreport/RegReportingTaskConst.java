/*
 * Holds the string keys for the reporting-task form. FORM_ID names the form itself, and the other
 * constants name its fields and nested paths. The template constants map onto a field named
 * "basedatafield", so a key's text can differ from the constant's name.
 */
package kd.epm.eb.common.regularreport;

public class RegReportingTaskConst {

    public static final String ID = "id";
    public static final String MODEL = "model";
    /**
     * Dotted form, unlike the underscore MODEL_ID in RegReportSchemeConst; the two are not
     * interchangeable.
     */
    public static final String MODEL_ID = "model.id";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String ENABLE = "enable";
    public static final String SCHEME = "scheme";
    public static final String DATATYPE = "datatype";
    public static final String VERSION = "version";
    public static final String BIZMODEL = "bizmodel";
    /**
     * The value is "basedatafield", and TEMPLATE_ID below reaches its id through the dotted path
     * "basedatafield.id".
     */
    public static final String TEMPLATE = "basedatafield";
    public static final String TEMPLATE_ID = "basedatafield.id";
    public static final String TEMPLATE_TYPE = "templatetype";
    public static final String CYCLE_TABLE = "cycletable";
    public static final String IMPORT_TPL = "importtpl";
    public static final String REPORT_ENTRY = "reportentry";
    /**
     * The value is a prefix ending in an underscore, so prepending it to "T01" gives "COPY_T01".
     */
    public static final String COPY_ = "COPY_";

    public static final String FORM_ID = "eb_reporting_task";

}
