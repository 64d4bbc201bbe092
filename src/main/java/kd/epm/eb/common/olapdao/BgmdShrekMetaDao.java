/*
 * Singleton that adds members to a dimension of a Shrek cube. addChild opens a connection to the
 * model's data source and probes each child with the "getFactors" function, skipping those that
 * already exist. It creates the remaining children as stored members under cube.dimension, then
 * creates aggregation factors for them under cube.dimension.parent. Each factor's operator comes
 * from getMemberAggOperator. The connection is closed in finally on every path after it is opened.
 */
package kd.epm.eb.common.olapdao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.AggFactorMetadataItem;
import kd.bos.olap.dataSources.AggOperators;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.MemberMetadataItem;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.MetadataItem;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.metadata.MemberStorageTypes;
import kd.bos.olap.metadata.MetadataTypes;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.AggOprtEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Shrek元数据操作类，成员增加
 *
 */

public final class BgmdShrekMetaDao {
    private static final Log log = LogFactory.getLog(BgmdShrekMetaDao.class);

    private BgmdShrekMetaDao() {}
    /**
     * The enum holder gives a single instance, created when Singleton is first initialized, which
     * the JVM performs once and thread-safely.
     */
    private enum Singleton {
        INSTANCE;
        private final BgmdShrekMetaDao instance;
        Singleton() {
            instance = new BgmdShrekMetaDao();
        }
    }

    public static BgmdShrekMetaDao getInstance() {
        return Singleton.INSTANCE.instance;
    }

    /**
     * 在shrek cube中新增子成员并挂到父成员下，多维库中已存在的子成员跳过
     */
    public void addChild(Model model, String cubeNumber, String dimNumber, String parentNumber, List<Member> children) {

        // A null or empty list returns before any data source or connection is used.
        if (CollectionUtils.isEmpty(children)) {
            return;
        }
        ShrekDataSource ds = ConnectionManager.getInstance().getDataSource(model);
        OlapConnection conn = null;

        try {
            conn = ConnectionManager.getInstance().openConnection(ds, cubeNumber);

            // 添加所有验证其是否已经存在的子成员
            List<Member> needAddChildren = new ArrayList<>(children.size());
            for (Member child : children) {
                PropertyBag propertyBag = new PropertyBag();
                propertyBag.set("cubeName", cubeNumber);
                // Path joins dimension and child number with "@", for example dimension "Entity"
                // and child "E01" give "Entity@E01".
                propertyBag.set("path", dimNumber + "@" + child.getNumber());
                FunctionCommandInfo functionCommandInfo = new FunctionCommandInfo("getFactors", propertyBag);
                OlapCommand cmd = new OlapCommand(conn, functionCommandInfo);

                PropertyBag retPropertyBag = cmd.executeFunction();
                String result = retPropertyBag.get("result");
                // A blank result or the literal text "null" is treated as absent; any other result
                // means the member exists and is skipped.
                if (!StringUtils.isBlank(result) && !"null".equals(result)) {
                    log.warn("子成员在多维库已经存在:" + result);
                    continue;
                }
                needAddChildren.add(child);
            }

            // When every child already exists nothing is created, and finally still closes the
            // connection.
            if (CollectionUtils.isEmpty(needAddChildren)) {
                return;
            }

            MetadataCommandInfo childrenCommandInfo = new MetadataCommandInfo();
            childrenCommandInfo.setMetadataType(MetadataTypes.Member);
            childrenCommandInfo.setAction(CommandTypes.create);
            // Owner is "cube.dimension", for example "C1.Entity" for cube C1 and dimension Entity.
            childrenCommandInfo.setOwnerUniqueName(cubeNumber + "." + dimNumber);
            List<MetadataItem> memberItems = childrenCommandInfo.getItems();
            for (Member child : needAddChildren) {
                MemberMetadataItem item = new MemberMetadataItem();
                item.setName(child.getNumber());
                item.setStorageType(MemberStorageTypes.Stored);
                memberItems.add(item);
            }
            OlapCommand cmd = new OlapCommand(conn, childrenCommandInfo);

            cmd.executeNonQuery();
            // Aggregation factors are created in a second command, after the members they name
            // have been created.
            MetadataCommandInfo commandInfo = new MetadataCommandInfo();
            commandInfo.setMetadataType(MetadataTypes.AggFactor);
            commandInfo.setAction(CommandTypes.create);
            // Example: cube C1, dimension Entity, parent E00 give "C1.Entity.E00".
            String parentPath = cubeNumber + "." + dimNumber+"." + parentNumber;
            commandInfo.setOwnerUniqueName(parentPath);
            List<MetadataItem> items = commandInfo.getItems();
            for (Member child : needAddChildren) {
                AggOperators aggOperator = getMemberAggOperator(child);
                // Both the factor name and the referenced member use the child's number.
                items.add(new AggFactorMetadataItem(child.getNumber(), child.getNumber(), aggOperator));
            }
            OlapCommand command = new OlapCommand(conn, commandInfo);
            command.executeNonQuery();
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 根据成员累加符号 转换成 聚合操作符
     */
    public AggOperators getMemberAggOperator(Member  member){
        // ADD maps to PLUS, SUBSTRACT to SUBTRACT and SKIP to no consolidation in the current
        // dimension. A null member, a null sign or any other sign falls through to PLUS. The sign
        // is on the left of equals, so a null aggType cannot throw.
        if (member != null) {
            final String aggType = member.getAggType();
            if (AggOprtEnum.ADD.getSign().equals(aggType)){
                return AggOperators.PLUS;
            }else if (AggOprtEnum.SUBSTRACT.getSign().equals(aggType)){
                return AggOperators.SUBTRACT;
            }else if (AggOprtEnum.SKIP.getSign().equals(aggType)){
                return AggOperators.NoConsolidationInCurrentDimension;
            }
        }
        return AggOperators.PLUS;//默认正号
    }




}
