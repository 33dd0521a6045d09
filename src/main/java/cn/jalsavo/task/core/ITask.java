package cn.jalsavo.task.core;

import cn.jalsavo.task.entity.TaskRecords;

import lombok.NonNull;

/**
 * Tasks implement this and are run through TaskTmpl.execute, which reads these hooks in order:
 * in-progress check, success check, then runTask.
 */
public interface ITask {

    enum IntervalFlag {
        /**
         * 按月间隔
         */
        M,
        /**
         * 按日间隔
         */
        D,
    }

    /**
     * 获取任务id
     * @return TaskId
     */
    String getId();

    /**
     * 设置时间间隔
     * @return IntervalFlag.D
     */
    default IntervalFlag getIntervalFlag() {
        return IntervalFlag.D;
    }

    /**
     * When false, execute skips the same-period success check, so the task runs again even after
     * an OK record exists.
     */
    default boolean needCheckIntervalTimeTaskStatus() {
        return true;
    }

    default boolean isNeedRunTask() {
        return true;
    }

    /**
     * 真正执行任务内容的方法
     * @param records 当前任务记录
     * @return 成功返回true, 否则false
     */
    boolean runTask(@NonNull TaskRecords records);

    /**
     *
     * @param processRecords 当前周期内正在执行的任务记录
     */
    default void onTaskIsProcess(TaskRecords processRecords) {

    }

    /**
     * Opt-in: only when true does execute look up a PROCESSING record for the current period and
     * pass it to onTaskIsProcess.
     */
    default boolean isNeedCheckIntervalTimeIsProcess() {
        return false;
    }
}
