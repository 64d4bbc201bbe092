/*
 * Writes one eb_operationlog row per call to record the cells removed by a save. The member maps
 * of all removed cells are serialized together as one JSON array into the content field. The row
 * also gets a newly generated global id, the model id, the fixed operation name and the current
 * time. Null or empty input writes nothing. Any failure while building or inserting the row is
 * logged at error level and not rethrown, so the caller's save goes on.
 */
package kd.epm.eb.common.olapdao;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.utils.LogBillUtils;

/**
 * 多维数据删除操作日志: 每次保存中被删除(写入 null)的单元格记一条 eb_operationlog
 */
public final class DeleteOlapDataLog {

    private static final Log log = LogFactory.getLog(DeleteOlapDataLog.class);

    private static final String LOG_ENTITY = "eb_operationlog";

    private static final String OP_NAME = "deleteOlapData";

    private static final int CONTENT_SIZE = 4000;

    private static final DeleteOlapDataLog INSTANCE = new DeleteOlapDataLog();

    private DeleteOlapDataLog() {
    }

    public static DeleteOlapDataLog getInstance() {
        return INSTANCE;
    }

    public void log(IModelCacheHelper modelCache, List<BGCell> removedCells) {
        if (removedCells == null || removedCells.isEmpty()) {
            return;
        }
        try {
            String content = JSON.toJSONString(removedCells.stream().map(BGCell::getMemberMap).collect(Collectors.toList()));
            // Content is capped at 4000 characters. A longer JSON text keeps only its first 4000
            // characters, so the stored text may end partway through the array.
            if (content.length() > CONTENT_SIZE) {
                content = content.substring(0, CONTENT_SIZE);
            }
            DynamicObject logBill = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
            logBill.set("id", DBServiceHelper.genGlobalLongId());
            logBill.set("model", modelCache.getModelobj().getId());
            logBill.set("opname", OP_NAME);
            logBill.set("content", content);
            logBill.set("createtime", new Date());
            LogBillUtils.insertLog(logBill);
        } catch (Exception e) {
            log.error("delete olap data log error", e);
        }
    }
}
