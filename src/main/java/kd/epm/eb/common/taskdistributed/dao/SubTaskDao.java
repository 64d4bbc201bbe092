/*
 * Stores the sub tasks a master task is split into and moves them through their states. Pending
 * rows are read with queryPendingTask and claimed with updateAsRunning, whose status-and-version
 * condition lets only one claimant succeed. The result is written back with updateSubTaskRunInfo,
 * which also bumps the master task's success or failure count, while updateAsFail fails all
 * still-pending siblings at once. As in MasterTaskDao, packageDynamicObject and packageModel
 * convert between the SubTask model and the eb_distribu_sub_task entity, and callers share one
 * instance from getInstance.
 */
package kd.epm.eb.common.taskdistributed.dao;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.epm.eb.common.taskdistributed.model.SubTask;
import kd.epm.eb.common.taskdistributed.model.TaskResult;
import kd.epm.eb.common.taskdistributed.model.TaskType;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.lang3.StringUtils;

public class SubTaskDao {
    private static final Log log = LogFactory.getLog(SubTaskDao.class);
    private static final String ENTITY_NAME = "eb_distribu_sub_task";

    /**
     * Must match the columns packageModel reads.
     */
    private static final String selectFields =
            "id, mastertaskid, taskkey, tasktype, status, retrycount, maxretrycount, dseq, priority, version, traceid, tenantid, accountid, starttime, endtime, creator, createtime, updatetime, taskparam, taskresult";

    /**
     * Same lazily created single instance as MasterTaskDao, held in a nested class.
     */
    private static class InnerClass {
        private static final SubTaskDao instance = new SubTaskDao();
    }

    public static SubTaskDao getInstance() {
        return InnerClass.instance;
    }

    private SubTaskDao() {
    }

    /**
     * Returns null when no row has this id.
     */
    public SubTask getSubTask(long subTaskId) {
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(ENTITY_NAME, selectFields,
                new QFilter[]{new QFilter("id", "=", subTaskId)});
        if (dynamicObject == null) {
            return null;
        }
        return packageModel(dynamicObject);
    }

    /**
     * Returns at most batchSize PENDING sub tasks, sorted by priority and then createtime. Reading
     * does not claim them: they stay PENDING until updateAsRunning succeeds, so another reader can
     * get the same rows.
     */
    public List<SubTask> queryPendingTask(int batchSize) {
        QFilter qFilter = new QFilter("status", "=", TaskConstants.TaskStatus.PENDING.name());
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME, selectFields,
                new QFilter[]{qFilter}, "priority, createtime", batchSize);
        return dynamicObjects.stream().map(this::packageModel).collect(Collectors.toList());
    }

    /**
     * A supplied filter is narrowed to this master task, and with null every sub task of it is
     * returned. Results are sorted by dseq.
     */
    public List<SubTask> getSubTaskList(long masterTaskId, QFilter qFilter) {
        if (qFilter == null) {
            qFilter = new QFilter("mastertaskid", "=", masterTaskId);
        } else {
            qFilter.and("mastertaskid", "=", masterTaskId);
        }

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME, selectFields,
                new QFilter[]{qFilter}, "dseq");
        return dynamicObjects.stream().map(this::packageModel).collect(Collectors.toList());
    }

    /**
     * Deletes every sub task whose mastertaskid is in the list and returns the count reported by
     * DeleteServiceHelper.
     */
    public int deleteByMasterId(List<Long> masterTaskIds) {
        return DeleteServiceHelper.delete(ENTITY_NAME,
                new QFilter[]{new QFilter("mastertaskid", "in", masterTaskIds),});
    }

    /**
     * Each task without an id gets one inside packageDynamicObject, and all rows are saved in one
     * call.
     */
    public void addSubTask(List<SubTask> subTaskList) {
        DynamicObject[] dynamicObjects = subTaskList.stream()
                .map(this::packageDynamicObject)
                .toArray(DynamicObject[]::new);
        SaveServiceHelper.save(dynamicObjects);
    }

    /**
     * Saves the run result first, then bumps the master task's succeeded or failed counter in its
     * own transaction block; statuses other than COMPLETED and FAILED leave the counters alone.
     * Each call counts once, so reporting a finished sub task twice counts it twice.
     */
    public void updateSubTaskRunInfo(SubTask subTask) {
        SaveServiceHelper.update(packageDynamicObject(subTask));
        MasterTaskDao.getInstance().increaseCompleteCount(subTask.getMasterTaskId(), subTask.getStatus());
    }

    // 仅当任务为PENDING且版本号一致时更新为RUNNING，并写入新版本号
    public int updateAsRunning(long subTaskId, long version, String traceId) {
        // Optimistic claim: the caller passes the version it read. If two callers both read
        // version V, the first sets RUNNING and a new version and gets 1. The second's WHERE
        // fversion = V then matches no row and gets 0, so only a result of 1 means the task was
        // claimed.
        String sql = "UPDATE t_eb_distribu_sub_task" +
                " SET fstatus = ?, fstarttime = ?, fupdatetime = ?, fversion = ?, ftraceid = ?" +
                " WHERE fid = ? AND fstatus = ? AND fversion = ?";
        Object[] params = new Object[]{
                TaskConstants.TaskStatus.RUNNING.name(),
                TimeServiceHelper.now(),
                TimeServiceHelper.now(),
                getNewVersion(),
                traceId,
                subTaskId,
                TaskConstants.TaskStatus.PENDING.name(),
                version
        };

        // Failures are rolled back, logged and rethrown as KDBizException, as in MasterTaskDao.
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

    // 将主任务下仍为PENDING的子任务全部置为FAILED
    public int updateAsFail(long masterTaskId, String traceId, TaskResult taskResult) {
        // Returns how many sub tasks were failed; RUNNING or finished ones keep their state. Every
        // failed row gets the same trace id and result, stored as JSON, or as an empty string when
        // taskResult is null.
        String sql = "UPDATE t_eb_distribu_sub_task" +
                " SET fstatus = ?, fendtime = ?, fupdatetime = ?, ftraceid = ?, ftaskresult = ?" +
                " WHERE fmastertaskid = ? AND fstatus = ?";
        String taskResultStr = "";
        if (Objects.nonNull(taskResult)) {
            taskResultStr = SerializationUtils.toJsonString(taskResult);
        }
        Object[] params = new Object[]{
                TaskConstants.TaskStatus.FAILED.name(),
                TimeServiceHelper.now(),
                TimeServiceHelper.now(),
                traceId,
                taskResultStr,
                masterTaskId,
                TaskConstants.TaskStatus.PENDING.name()
        };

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
     * Versions come from the global id generator used for row ids, so each claim stamps a fresh
     * value rather than incrementing the old one.
     */
    public static long getNewVersion() {
        return GlobalIdUtil.genGlobalLongId();
    }

    /**
     * New tasks get a global id, creator and createtime, which are also written back onto subTask.
     * Existing tasks are loaded first, so columns not set below keep their stored values.
     */
    public DynamicObject packageDynamicObject(SubTask subTask) {
        Long id = subTask.getId();
        Date now = TimeServiceHelper.now();
        DynamicObject dynamicObject;
        if (IDUtils.isNull(id)) {
            id = GlobalIdUtil.genGlobalLongId();
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
            dynamicObject.set("id", id);
            dynamicObject.set("creator", RequestContext.get().getCurrUserId());
            dynamicObject.set("createtime", now);

            subTask.setId(id);
            subTask.setCreator(RequestContext.get().getCurrUserId());
            subTask.setCreateTime(now);
        } else {
            dynamicObject = BusinessDataServiceHelper.loadSingle(id, ENTITY_NAME);
        }

        dynamicObject.set("mastertaskid", subTask.getMasterTaskId());
        dynamicObject.set("taskkey", subTask.getTaskKey());
        dynamicObject.set("tasktype", subTask.getTaskType().name());
        dynamicObject.set("status", subTask.getStatus().name());
        dynamicObject.set("retrycount", subTask.getRetryCount());
        dynamicObject.set("maxretrycount", subTask.getMaxRetryCount());
        dynamicObject.set("dseq", subTask.getSeq());
        dynamicObject.set("priority", subTask.getPriority());
        dynamicObject.set("version", subTask.getVersion());
        // Trace, tenant and account ids are cut to their first 50 characters, so a 60-character
        // trace id is stored as its first 50; StringUtils.left keeps null as null.
        dynamicObject.set("traceid", StringUtils.left(subTask.getTraceId(), 50));
        dynamicObject.set("tenantid", StringUtils.left(subTask.getTenantId(), 50));
        dynamicObject.set("accountid", StringUtils.left(subTask.getAccountId(), 50));
        dynamicObject.set("starttime", subTask.getStartTime());
        dynamicObject.set("endtime", subTask.getEndTime());
        dynamicObject.set("updatetime", now);

        // A null parameter or result is stored as an empty string, which packageModel turns back
        // into an empty parameter and a null result.
        if (Objects.nonNull(subTask.getTaskParam())) {
            dynamicObject.set("taskparam", SerializationUtils.toJsonString(subTask.getTaskParam()));
        } else {
            dynamicObject.set("taskparam", "");
        }
        if (Objects.nonNull(subTask.getTaskResult())) {
            dynamicObject.set("taskresult", SerializationUtils.toJsonString(subTask.getTaskResult()));
        } else {
            dynamicObject.set("taskresult", "");
        }

        return dynamicObject;
    }

    /**
     * Enum columns are stored by name and resolved with find.
     */
    public SubTask packageModel(DynamicObject dyObj) {
        SubTask subTask = new SubTask();
        subTask.setId(dyObj.getLong("id"));
        subTask.setMasterTaskId(dyObj.getLong("mastertaskid"));
        subTask.setTaskKey(dyObj.getString("taskkey"));
        subTask.setTaskType(TaskType.find(dyObj.getString("tasktype")));
        subTask.setStatus(TaskConstants.TaskStatus.find(dyObj.getString("status")));
        subTask.setRetryCount(dyObj.getInt("retrycount"));
        subTask.setMaxRetryCount(dyObj.getInt("maxretrycount"));
        subTask.setSeq(dyObj.getInt("dseq"));
        subTask.setPriority(dyObj.getInt("priority"));
        subTask.setVersion(dyObj.getLong("version"));
        subTask.setTraceId(dyObj.getString("traceid"));
        subTask.setTenantId(dyObj.getString("tenantid"));
        subTask.setAccountId(dyObj.getString("accountid"));
        subTask.setStartTime(dyObj.getDate("starttime"));
        subTask.setEndTime(dyObj.getDate("endtime"));
        subTask.setCreator(dyObj.getLong("creator"));
        subTask.setCreateTime(dyObj.getDate("createtime"));
        subTask.setUpdateTime(dyObj.getDate("updatetime"));
        if (StringUtils.isNotBlank(dyObj.getString("taskparam"))) {
            // The cast requires the stored JSON to decode to a String.
            subTask.setTaskParam((String) SerializationUtils.fromJsonString(dyObj.getString("taskparam"), Object.class));
        } else {
            subTask.setTaskParam("");
        }
        if (StringUtils.isNotBlank(dyObj.getString("taskresult"))) {
            subTask.setTaskResult(SerializationUtils.fromJsonString(dyObj.getString("taskresult"), TaskResult.class));
        } else {
            subTask.setTaskResult(null);
        }

        return subTask;
    }

}
