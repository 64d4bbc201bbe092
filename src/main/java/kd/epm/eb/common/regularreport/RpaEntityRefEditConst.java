/*
 * Lists the field keys of the RPA entity reference table and joins them into a single
 * comma-separated field list for queries.
 */
package kd.epm.eb.common.regularreport;

/**
 * RPA对象信息表
 */
public class RpaEntityRefEditConst {
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String ENTITY = "entity";
    public static final String REPORTTYPE="reporttype";
    public static final String RPAINTE="rpainte";
    public static final String MODEL="model";
    public static final String MODIFIER="modifier";
    public static final String VIEW="view";

    public static final String MODIFYTIME = "modifytime";

    /**
     * Joins with a bare comma and no spaces, giving
     * "id,number,name,entity,reporttype,rpainte,model,modifier,view,modifytime"; a new key reaches
     * this list only if it is added to the join.
     */
    public static final String FIELDS = String.join(",",
            ID,NUMBER,NAME,ENTITY,REPORTTYPE,RPAINTE,MODEL,MODIFIER,VIEW,
            MODIFYTIME);
}
