/*
 * Persists master tasks, the parent records that count a distributed job's sub tasks and how many
 * have succeeded or failed. Reads and saves go through the platform ORM, with packageDynamicObject
 * and packageModel converting between the MasterTask model and the eb_distribu_master_task entity.
 * Status changes and counters use direct SQL on t_eb_distribu_master_task, so the database applies
 * each one as a single conditional or incremental statement. SubTaskDao calls
 * increaseCompleteCount each time a sub task's run result is saved, and callers share one instance
 * from getInstance.
 */
package kd.epm.eb.common.taskdistributed.dao;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.taskdistributed.TaskConstants;
import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;
import kd.epm.eb.common.taskdistributed.model.TaskType;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.lang3.StringUtils;

public class MasterTaskDao {
    private static final Log log = LogFactory.getLog(MasterTaskDao.class);
    private static final String ENTITY_NAME = "eb_distribu_master_task";

    /**
     * packageModel reads each of these columns, so a field added there must also be listed here or
     * queried objects will lack it.
     */
    private static final String selectFields =
            "id, taskkey, tasktype, status, totaltask, succeedtask, failedtask, completionpolicy, priority, starttime, finishtime, creator, createtime, updatetime, taskparam, taskresult";

    /**
     * Holder class: the JVM creates the instance once, on the first getInstance call, without
     * locking.
     */
    private static class InnerClass {
        private static final MasterTaskDao instance = new MasterTaskDao();
    }

    public static MasterTaskDao getInstance() {
        return InnerClass.instance;
    }

    private MasterTaskDao() {
    }

    /**
     * Returns null when no row has this id.
     */
    public MasterTask getMasterTask(long masterTaskId) {
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(ENTITY_NAME, selectFields,
                new QFilter[]{new QFilter("id", "=", masterTaskId),});
        if (dynamicObject == null) {
            return null;
        }
        return packageModel(dynamicObject);
    }

    /**
     * A task without an id gets one inside packageDynamicObject, so after the call the returned id
     * equals masterTask.getId() for new and existing tasks alike.
     */
    public long saveMasterTask(MasterTask masterTask) {
        Object[] saved = SaveServiceHelper.save(new DynamicObject[]{packageDynamicObject(masterTask)});
        return ((DynamicObject) saved[0]).getLong("id");
    }

    // 仅将PENDING状态的任务更新为RUNNING
    public int updateAsRunning(long masterTaskId) {
        // Returns the number of rows changed. It is 1 when this call moved the task out of
        // PENDING, and 0 when the id is unknown or the task had already left PENDING, so a result
        // of 1 means this caller alone started it.
        String sql = "UPDATE t_eb_distribu_master_task" +
                " SET fstatus = ?, fstarttime = ?, fupdatetime = ? WHERE fid = ? AND fstatus = ?";
        Object[] params = new Object[]{
                TaskConstants.TaskStatus.RUNNING.name(),
                TimeServiceHelper.now(),
                TimeServiceHelper.now(),
                masterTaskId,
                TaskConstants.TaskStatus.PENDING.name()
        };

        // Any failure marks the transaction for rollback, is logged, and is rethrown as
        // KDBizException with the same message.
        try (TXHandle tx = TX.required()) {
            try {
                return DB.update(BgBaseConstant.epm, sql, params);
            } catch (Throwable e) {
                tx.markRollback();
                log.error(e.getMessage(), e);
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * Only COMPLETED and FAILED change a counter; any other status leaves sql empty, and nothing
     * runs. The increment happens inside the UPDATE, so concurrent finishers do not overwrite each
     * other's counts, but every call adds one.
     */
    public void increaseCompleteCount(long masterTaskId, TaskConstants.TaskStatus status) {
        String sql = "";
        if (status == TaskConstants.TaskStatus.COMPLETED) {
            sql = "UPDATE t_eb_distribu_master_task" +
                    " SET fsucceedtask = fsucceedtask + 1 WHERE fid = ?";
        } else if (status == TaskConstants.TaskStatus.FAILED) {
            sql = "UPDATE t_eb_distribu_master_task" +
                    " SET ffailedtask = ffailedtask + 1 WHERE fid = ?";
        }
        if (StringUtils.isNotBlank(sql)) {
            try (TXHandle tx = TX.required()) {
                try {
                    DB.update(BgBaseConstant.epm,
                            sql,
                            new Object[] {masterTaskId});
                } catch (Throwable e) {
                    tx.markRollback();
                    log.error(e.getMessage(), e);
                    throw new KDBizException(e.getMessage());
                }
            }
        }
    }

    /**
     * Deletes master rows only; sub task rows are removed through SubTaskDao.deleteByMasterId.
     * Returns the count reported by DeleteServiceHelper.
     */
    public int deleteById(List<Long> masterTaskIds) {
        return DeleteServiceHelper.delete(ENTITY_NAME,
                new QFilter[]{new QFilter("id", "in", masterTaskIds),});
    }

    /**
     * A task without an id gets a new global id, creator and createtime, which are also written
     * back onto masterTask. A task with an id loads the stored entity, so its creator and
     * createtime keep their saved values.
     */
    public DynamicObject packageDynamicObject(MasterTask masterTask) {
        Long id = masterTask.getId();
        Date now = TimeServiceHelper.now();
        DynamicObject dynamicObject;
        if (IDUtils.isNull(id)) {
            id = GlobalIdUtil.genGlobalLongId();
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
            dynamicObject.set("id", id);
            dynamicObject.set("creator", RequestContext.get().getCurrUserId());
            dynamicObject.set("createtime", now);

            masterTask.setId(id);
            masterTask.setCreator(RequestContext.get().getCurrUserId());
            masterTask.setCreateTime(now);
        } else {
            dynamicObject = BusinessDataServiceHelper.loadSingle(id, ENTITY_NAME);
        }

        dynamicObject.set("taskkey", masterTask.getTaskKey());
        dynamicObject.set("tasktype", masterTask.getTaskType().name());
        dynamicObject.set("status", masterTask.getStatus().name());
        dynamicObject.set("totaltask", masterTask.getTotalTask());
        dynamicObject.set("succeedtask", masterTask.getSucceedTask());
        dynamicObject.set("failedtask", masterTask.getFailedTask());
        dynamicObject.set("completionpolicy", masterTask.getCompletionPolicy().name());
        dynamicObject.set("priority", masterTask.getPriority());
        dynamicObject.set("starttime", masterTask.getStartTime());
        dynamicObject.set("finishtime", masterTask.getFinishTime());
        dynamicObject.set("updatetime", now);
        // Parameters and results are stored as JSON text, and null is stored as an empty string,
        // which packageModel reads back as an empty parameter or a null result.
        if (Objects.nonNull(masterTask.getTaskParam())) {
            dynamicObject.set("taskparam", SerializationUtils.toJsonString(masterTask.getTaskParam()));
        } else {
            dynamicObject.set("taskparam", "");
        }
        if (Objects.nonNull(masterTask.getTaskResult())) {
            dynamicObject.set("taskresult", SerializationUtils.toJsonString(masterTask.getTaskResult()));
        } else {
            dynamicObject.set("taskresult", "");
        }


        return dynamicObject;
    }

    /**
     * tasktype, status and completionpolicy are stored by enum name and resolved with each type's
     * find.
     */
    public MasterTask packageModel(DynamicObject dyObj) {
        MasterTask masterTask = new MasterTask();
        masterTask.setId(dyObj.getLong("id"));
        masterTask.setTaskKey(dyObj.getString("taskkey"));
        masterTask.setTaskType(TaskType.find(dyObj.getString("tasktype")));
        masterTask.setStatus(TaskConstants.TaskStatus.find(dyObj.getString("status")));
        masterTask.setTotalTask(dyObj.getInt("totaltask"));
        masterTask.setSucceedTask(dyObj.getInt("succeedtask"));
        masterTask.setFailedTask(dyObj.getInt("failedtask"));
        masterTask.setCompletionPolicy(TaskConstants.CompletionPolicy.find(dyObj.getString("completionpolicy")));
        masterTask.setPriority(dyObj.getInt("priority"));
        masterTask.setStartTime(dyObj.getDate("starttime"));
        masterTask.setFinishTime(dyObj.getDate("finishtime"));
        masterTask.setCreator(dyObj.getLong("creator"));
        masterTask.setCreateTime(dyObj.getDate("createtime"));
        masterTask.setUpdateTime(dyObj.getDate("updatetime"));
        if (StringUtils.isNotBlank(dyObj.getString("taskparam"))) {
            masterTask.setTaskParam(SerializationUtils.fromJsonString(dyObj.getString("taskparam"), Object.class));
        } else {
            masterTask.setTaskParam("");
        }
        if (StringUtils.isNotBlank(dyObj.getString("taskresult"))) {
            masterTask.setTaskResult(SerializationUtils.fromJsonString(dyObj.getString("taskresult"), TaskResult.class));
        } else {
            masterTask.setTaskResult(null);
        }
        return masterTask;
    }

}
