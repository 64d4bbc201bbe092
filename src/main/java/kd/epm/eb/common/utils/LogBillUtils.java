package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 日志实体操作工具类
 *
 */
public class LogBillUtils {

    /**
     * 保存 日志
     *
     * @param logBills
     */
    public static void insertLogs(List<DynamicObject> logBills) {
        LogORM logORM = getLogORM();
        logORM.insert(logBills);
    }


    /**
     * 保存 日志
     *
     * @param logBill
     */
    public static void insertLog(DynamicObject logBill) {
        List<DynamicObject> logBills = new ArrayList<>(1);
        logBills.add(logBill);
        LogORM logORM = getLogORM();
        logORM.insert(logBills);
    }

    /**
     * 修改 日志
     *
     * @param logBills
     */
    public static void updateLogs(List<DynamicObject> logBills) {
        LogORM logORM = getLogORM();
        logORM.update(logBills);
    }


    /**
     * 删除日志
     *
     * @param entityName
     * @param filters
     */
    public static void delLogs(String entityName, QFilter[] filters) {
        LogORM logORM = getLogORM();
        logORM.delete(entityName, filters);
    }


    /**
     * 查询日志
     *
     * @param entityName
     * @param selectFields
     * @param filters
     * @param limit
     * @param offset
     * @return
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, int limit, int offset) {
        LogORM logORM = getLogORM();
        return logORM.query(entityName, selectFields, filters, limit, offset);
    }


    /**
     * 查询日志
     *
     * @param entityName
     * @param selectFields
     * @param filters
     * @return
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        // Passes limit -1 and offset 0 to the five-argument query.
        return query(entityName, selectFields, filters, -1, 0);
    }

    /**
     * 查询单条日志,如果不存在，则返回 样式数据
     *
     * @param entityName
     * @param selectFields
     * @param filters
     * @return
     */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        LogORM logORM = getLogORM();
        DynamicObjectCollection datas = logORM.query(entityName, selectFields, filters, 1, 0);
        if (datas != null && !datas.isEmpty()) {
            return datas.get(0);
        }
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /**
     * 查询日志结构
     *
     * @param entityName
     * @param selectFields
     * @param filters
     * @param limit
     * @param offset
     * @return
     */
    public static DataSet queryDataSet(String entityName, String selectFields, QFilter[] filters, int limit, int offset) {
        LogORM logORM = getLogORM();
        return logORM.queryDataSet(entityName, selectFields, filters, limit, offset);
    }


    private static LogORM getLogORM() {
        return LogORM.create();
    }
}
