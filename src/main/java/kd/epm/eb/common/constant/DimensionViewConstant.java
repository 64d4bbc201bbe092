/*
 * Collects string keys and preset node-type lists for the dimension group (appendix table) page
 * used during dimension drill-through. The left and right trees each get a matching set of keys:
 * cached ids, current node, root node, selected nodes, and caches for new and old results. Two
 * button sets, B-type and A-type, move members between them. The preset lists name the built-in
 * node types of several dimensions. Each is wrapped by Collections.unmodifiableList or built by
 * Collections.singletonList, so any add, remove or set on them throws
 * UnsupportedOperationException.
 */
package kd.epm.eb.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 维度穿透过程中，维度分组（附表）表页面的常量定义
 */

public interface DimensionViewConstant {

    /*
     * 左树按钮
     */
    String LEFT_SELECTALL	= "leftselectall";
    /**
     * Values mirror the right-tree keys below, differing only in the left or right at the start of
     * each value.
     */
    String LEFT_CLEANALL	= "leftcleanall";
    String LEFT_OPENALL		= "leftopenall";
    String LEFT_CLOSEALL	= "leftcloseall";

    /*
     * 右树按钮
     */
    String RIGHT_SELECTALL	= "rightselectall";
    /**
     * Same four actions as the left-tree keys, with right in place of left in each value.
     */
    String RIGHT_CLEANALL	= "rightcleanall";
    String RIGHT_OPENALL	= "rightopenall";
    String RIGHT_CLOSEALL	= "rightcloseall";

    /*
     * B型的按钮
     */
    String BTN_ADD_SELECT		= "addselect";
    String BTN_ADD_SUBLEVEL		= "addsublevel";
    String BTN_ADD_SAMELEVEL	= "addsamelevel";
    /**
     * Holds remove, the same value as BACK further down, so a plain string comparison cannot tell
     * these two keys apart.
     */
    String BTN_REMOVE			= "remove";
    String BTN_REMOVEALL		= "removeall";

    /*
     * A型的按钮
     */
    String BTN_ENTRYSELECT		= "go";
    /**
     * A-type keys pair each move with its bulk form by an all prefix: go with allgo, back with
     * allback.
     */
    String BTN_ENTRYSELECTALL	= "allgo";
    String BTN_ENTRYBACK		= "back";
    String BTN_ENTRYBACKALL		= "allback";

    /**
     * The only button key in this interface whose value carries a btn_ prefix.
     */
    String BTN_CONFIRM		= "btn_confirm";

    /*
     * 左树
     */
    String LEFT_TREE = "lefttreeview";
    /*
     * 右树
     */
    String RIGHT_TREE = "righttreeview";
    /*
     * 左树ids
     */
    String LEFT_TREEIDS = "lefttreeids";
    /*
     * 右树ids
     */
    String RIGHT_TREEIDS = "righttreeids";
    /*
     * 左树CurNode
     */
    String LEFT_CURRENTNODE = "left_curNode";
    /*
     * 右树CurNode
     */
    String RIGHT_CURRENTNODE = "right_curNode";
    /*
     * 左树rootNodeId
     */
    String LEFT_ROOTNODEID = "left_rootNodeId";
    /*
     * 右树rootNodeId
     */
    String RIGHT_ROOTNODEID = "right_rootNodeId";
    /*
     * 左右树在modal中为此字段（LEFT_ROOTNODEID/RIGHT_ROOTNODEID值也为rootNode）
     */
    String ROOT_NODE = "rootNode";
    /*
     * 左树entryEntity
     */
    String LEFT_ENTRYENTITY = "treeentryentity";
    /*
     * 右树entryEntity
     */
    String RIGHT_ENTRYENTITY = "treeentryentity1";
    /*
     * 左selectNode
     */
    String LEFT_SELECTNODES = "left_selectNode";
    /*
     * 右selectNode
     */
    String RIGHT_SELECTNODES = "right_selectNode";
    /*
     * 左树结果（新数据type,id）
     */
    String LRESULT = "lresult";
    /*
     * 左树focus
     */
    String LFOCUS = "lfocus";
    /*
     * 左树缓存数据（旧数据type,id）
     */
    String LOLDCACHE = "loldcache";
    /*
     * 右树结果（新数据type,id）
     */
    String RRESULT = "rresult";
    /*
     * 右树focus
     */
    String RFOCUS = "rfocus";
    /*
     * 右树缓存数据（旧数据type,id）
     */
    String ROLDCACHE = "roldcache";

    /**
     * GO holds add, not go, so it does not equal BTN_ENTRYSELECT even though both relate to moving
     * entries.
     */
    String GO = "add";
    /**
     * Holds remove, the same value as BTN_REMOVE above.
     */
    String BACK = "remove";

    /**
     * A separate key from LEFT_ENTRYENTITY (treeentryentity) and RIGHT_ENTRYENTITY
     * (treeentryentity1). The three values differ, so each names its own entry entity.
     */
    String ENTRYENTITY = "entryentity";

    /*
     * 原始变动类型 系统内置节点类型(单层)
     * 当前期间|EndingBalance:期末余额|BOP:期初余额|YTD:YTD|EBChanges:期初余额变动汇总
     */
    List<String> CHANGETYPE_VIEW_PRESET_LEVEL_ONE = Collections.unmodifiableList(
            Arrays.asList("CurrentPeriod","EndingBalance","BOP","YTD","EBChanges"));
    /*
     * 原始变动类型 系统内置节点类型(全部)
     * 当前期间|EndingBalance:期末余额|BOP:期初余额|YTD:YTD|EBChanges:期初余额变动汇总
     * ControlChanges:控制数变动汇总|Occupation:控制数占用变动汇总|Execute:控制数执行变动汇总|ActualChanges:实际数变动汇总|DataIntegration:数据集成
     */
    List<String> CHANGETYPE_VIEW_ALL_PRESET = Collections.unmodifiableList(
            Arrays.asList("CurrentPeriod","EndingBalance","BOP","YTD","EBChanges",
                    "ControlChanges","Occupation","Execute","ActualChanges","DataIntegration"));
    /*
     * 内部和合并 系统内置节点类型(单层)
     * ICTotal:集团合计
     */
    List<String> INTERNALCOMPANY_VIEW_PRESET_LEVEL_ONE = Collections.singletonList("ICTotal");
    /*
     * 内部和合并 系统内置节点类型(全部)
     * ICTotal:集团合计|函证未处理（动态节点，函证配置选中了才有）
     * ICNone:函证已处理（动态节点，函证没有配置（预置）或者函证配置了没有函证者）
     * ICEntity:内部往来（动态节点，函证配置了且有函证者）
     * ICOEntity:外部往来（动态节点，函证配置了且有函证者）
     */
    List<String> INTERNALCOMPANY_VIEW_ALL_PRESET =Collections.unmodifiableList(
            Arrays.asList("ICTotal","ICNone","ICEntity","ICOEntity"));

    /*
     * 审核穿透-数据表类型分组 系统内置节点类型(全部)
     * EntityInput：录入数据、AuditTrail：审核后数据、ADJE:调整数据、ATTotal：审核穿透合计
     * AutoCWP：自动转开累数据、BudgetOccupation:预算占用
     */
    List<String> AUDITTRAIL_VIEW_ALL_PRESET =Collections.unmodifiableList(
            Arrays.asList("EntityInput","AuditTrail","ADJE","ATTotal","AutoCWP","BudgetOccupation"));
    /*
     * 币种维度 系统内置节点类型(全部)
     * Currency：合计、CNY：本位币（原币值）、CNone：功能币
     */
    List<String> CURRENCY_VIEW_ALL_PRESET =Collections.unmodifiableList(
            Arrays.asList("Currency","CNY","CNone"));

    /*
     * 指标维度 系统内置节点类型(全部)
     * Metric：合计、Money：金额、Amount:数量、UnitPrice:单价
     */
    List<String> METRIC_VIEW_ALL_PRESET = Collections.unmodifiableList(
            Arrays.asList("Metric","Money","Amount","UnitPrice"));

    /*
     * 数据类型维度 系统内置节点类型(全部)
     *  DataType:合计  Actual:实际
     */
    List<String> DATATYPE_VIEW_ALL_PRESET = Collections.unmodifiableList(
            Arrays.asList("DataType","Actual","Budget","RollBudget"));

    /*
     * 版本维度 系统内置节点类型(全部)
     *  Version:合计  ACTUAL:实际
     */
    List<String> VERSION_VIEW_ALL_PRESET = Collections.unmodifiableList(
            Arrays.asList("Version","ACTUAL","VNone"));

    /*
     * 内部和合并维度 预置的不需枚举的节点类型
     * ICEntity:内部往来 ICOEntity:外部往来
     */
    List<String> INTERNAL_COMPANY_MEMBER_PRESET = Collections.unmodifiableList(
            Arrays.asList("ICEntity","ICOEntity"));

}
