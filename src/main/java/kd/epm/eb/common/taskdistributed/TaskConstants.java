/*
 * Shared constants for the distributed task framework: the queue capacity, two priority levels,
 * and enums for sub-task status, result type and master-task completion policy.
 */
package kd.epm.eb.common.taskdistributed;

/**
 * kd.epm.eb.common.taskdistributed
 * 任务常量
 */
public interface TaskConstants {

    int TASK_QUEUE_CAPACITY = 50;

    int PRIORITY_HIGH = 3;
    int PRIORITY_NORMAL = 5;

    enum TaskStatus {
        PENDING,
        RUNNING,
        COMPLETED,
        FAILED,
        PARTIAL_SUCCESS;

        /**
         * Matches the exact, case-sensitive constant name. Null or any unknown text throws
         * IllegalArgumentException instead of returning null.
         */
        public static TaskStatus find(String str) {
            for (TaskStatus status : TaskStatus.values()) {
                if (status.name().equals(str)) {
                    return status;
                }
            }
            throw new IllegalArgumentException("Can't find match status: " + str);
        }
    }

    enum TaskResultType {
        SUCCESS,
        FAILURE,
        EXCEPTION,
        CANCEL
    }

    enum CompletionPolicy {
        ALL_SUCCESS,      // 所有子任务成功才算成功
        PARTIAL_SUCCESS,  // 部分成功即可算成功
        FAST_FAIL;         // 快速失败模式,一个失败就认为主任务失败

        /**
         * Uses the same exact-name lookup as TaskStatus.find and throws on no match.
         */
        public static CompletionPolicy find(String str) {
            for (CompletionPolicy policy : CompletionPolicy.values()) {
                if (policy.name().equals(str)) {
                    return policy;
                }
            }
            throw new IllegalArgumentException("Can't find match policy: " + str);
        }
    }

}
