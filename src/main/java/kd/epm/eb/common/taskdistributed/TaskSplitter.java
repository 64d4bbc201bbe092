package kd.epm.eb.common.taskdistributed;

import java.util.List;

import kd.epm.eb.common.taskdistributed.model.MasterTask;
import kd.epm.eb.common.taskdistributed.model.SubTask;

/**
 * 任务拆分器
 * 将 MasterTask 拆分成多个 SubTask
 */
public interface TaskSplitter {

    /**
     * 拆分任务接口
     *
     * @param masterTask 父任务对象
     * @return 子任务列表
     */
    List<SubTask> split(MasterTask masterTask);
}
