/*
 * Runs an ITask inside a template that records each run as a TaskRecords row. execute may first
 * look up a PROCESSING record in the current day or month and pass it to onTaskIsProcess. It then
 * returns early if an OK record already exists in that period. Otherwise it inserts a PROCESSING
 * record with an incremented execution count and calls runTask with it. In a finally block it
 * rewrites that same record's status to OK or FAIL. The task's IntervalFlag chooses the period
 * filter, which is applied as raw SQL date functions.
 */
package cn.jalsavo.task.core;

import cn.hutool.core.util.EnumUtil;
import cn.jalsavo.mvc.common.utils.IPUtil;
import cn.jalsavo.task.core.ITask.IntervalFlag;
import cn.jalsavo.task.entity.TaskRecords;
import cn.jalsavo.task.mapper.TaskRecordsMapper;
import cn.jalsavo.task.service.ITaskRecordsSvc;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.Date;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import static cn.jalsavo.task.entity.TaskRecords.FieldDict.STATUS_FAIL;
import static cn.jalsavo.task.entity.TaskRecords.FieldDict.STATUS_OK;
import static cn.jalsavo.task.entity.TaskRecords.FieldDict.STATUS_PROCESSING;

@Component
@RequiredArgsConstructor
@Slf4j
public class TaskTmpl {
    private final ITaskRecordsSvc taskRecordsSvc;
    private final TaskRecordsMapper taskRecordsMapper;

    public void execute(@NonNull ITask task)  {
        String taskId = task.getId();
        log.info("=== taskTmpl execute 准备执行任务 {} ===", taskId);
        // 特殊处理是否需要检查当前任务是否已经有其他任务在执行，比如是相同模块的任务处理
        if(task.isNeedCheckIntervalTimeIsProcess()) {
            // May be null when no PROCESSING record exists; with several, the first one is taken.
            TaskRecords processRecords = checkIntervalTimeIsProcess(task);
            log.info("当前没有正在执行的任务 {}", task.getId());
            // Called even when processRecords is null, so implementations must handle a null
            // argument.
            task.onTaskIsProcess(processRecords);
        }
        // 判断当前任务当前的日期、周期的状态是否已经满足
        if (checkCurrStatusIsOk(task)) {
            log.info("当天已经执行成功过 {} taskTmpl 完结", task.getId());
            return;
        }
        // 写入一个记录，表示当前任务正在执行
        if (task.isNeedRunTask()){
            log.info("{} 任务准备开始执行", taskId);

            // 当前记录，务必要在任务执行的前和后，确保必进执行
            TaskRecords currRecords = _insertReportRecords(task);
            log.info("{} 任务记录登记为执行中 {}", taskId, currRecords);

            // 获取任务执行的结果
            boolean processStatus = false;
            try {
                processStatus = task.runTask(currRecords);
                log.info("{} 任务内部流程支持成功", taskId);
            } catch (Exception e) {
                log.error("任务内部流程执行出现异常", e);
            } finally {
                // 更新当前报告的状态
                _updateCurrRecordsStatus(processStatus, currRecords);
                log.info("{} 任务更新记录登记 {}", taskId, currRecords);
                log.info("=== taskTmpl execute 任务{}执行完毕 ===", taskId);
            }
        }
    }

    /**
     * 根据当前的新任务的周期检查是否已经有在执行中的了
     * @param task 当前任务
     * @return 周期时间的正在执行的记录
     */
    private TaskRecords checkIntervalTimeIsProcess(@NonNull ITask task) {
        IntervalFlag INTERVAL_FLAG = task.getIntervalFlag();
        // Each apply adds its SQL only when its condition holds, so exactly one period filter is
        // used. D compares calendar day numbers from to_days, and M compares year-month strings
        // produced by date_format.
        LambdaQueryWrapper<TaskRecords> queryWrapper = new LambdaQueryWrapper<TaskRecords>()
                .eq(TaskRecords::getTaskId, task.getId())
                .eq(TaskRecords::getStatus, STATUS_PROCESSING.getValue())
                .apply(INTERVAL_FLAG.equals(IntervalFlag.D), "to_days(process_date) = to_days(now())")
                .apply(INTERVAL_FLAG.equals(IntervalFlag.M), "date_format(process_date, '%Y%m') = date_format(curdate() , '%Y%m')");
        return taskRecordsSvc.getOne(queryWrapper, false);
    }

    /**
     * 检查当前任务在当前周期内的状态
     * @param task 当前的任务
     * @return 当天是否已经执行成功过了
     */
    private boolean checkCurrStatusIsOk(@NonNull ITask task) {
        // Tasks that return false here skip the lookup and run again even after a success in the
        // same period.
        if (task.needCheckIntervalTimeTaskStatus()) {
            log.info("检查当天是否已经执行成功过 {}", task.getId());
            return intervalTimeIsOk(task);
        } else {
            return false;
        }
    }

    /**
     * 获取当前周期时间是否已经有执行的实例了
     * @param task 当前任务
     * @return 当前任务周期内是否执行成功过
     */
    private boolean intervalTimeIsOk(@NonNull ITask task) {
        IntervalFlag INTERVAL_FLAG = task.getIntervalFlag();

        // 这里主要是为了方便用户在扩展的时候，给出友好的提示
        boolean contains = EnumUtil.contains(IntervalFlag.class, INTERVAL_FLAG.name());
        if (!contains) {
            throw new TaskException(TaskException.ERR.NO_SUPPORT_PS_PR);
        }

        LambdaQueryWrapper<TaskRecords> queryWrapper = new LambdaQueryWrapper<TaskRecords>()
                .eq(TaskRecords::getTaskId, task.getId())
                .eq(TaskRecords::getStatus, STATUS_OK.getValue())
                .apply(INTERVAL_FLAG.equals(IntervalFlag.D), "to_days(process_date) = to_days(now())")
                .apply(INTERVAL_FLAG.equals(IntervalFlag.M), "date_format(process_date, '%Y%m') = date_format(curdate() , '%Y%m')");

        // Matches the filter in checkIntervalTimeIsProcess, but for STATUS_OK. With throwEx false,
        // getOne returns null when nothing matches, which yields false.
        TaskRecords currOKRecord = taskRecordsSvc.getOne(queryWrapper, false);

        final boolean isProcessOk = !Objects.isNull(currOKRecord);

        if (isProcessOk) {
            log.info("当前任务 {} 已经于{}，执行到第{}次，成功执行", task.getId(), currOKRecord.getProcessDate(), currOKRecord.getNumbOfExecutions());
        }

        return isProcessOk;
    }

    /**
     * Mutates the passed record in place, so the caller's later log line shows the updated status.
     */
    private void _updateCurrRecords2Fail(TaskRecords currRecords) {
        currRecords.setStatus(STATUS_FAIL.getValue());
        taskRecordsSvc.updateById(currRecords);
    }
    private void _updateCurrRecords2OK(TaskRecords currRecords) {
        currRecords.setStatus(STATUS_OK.getValue());
        taskRecordsSvc.updateById(currRecords);
    }
    private TaskRecords _insertReportRecords(@NonNull ITask task) {
        String taskId = task.getId();
        // The flag name is passed along with the task id. When the mapper returns null, the count
        // starts at 1; otherwise it is one above the returned value, so 3 becomes 4.
        Integer lastTaskNumbOfExecution = taskRecordsMapper.getLastTaskNumbOfExecution(taskId, task.getIntervalFlag().name());

        int numbOfExecutions = 1;
        if (!Objects.isNull(lastTaskNumbOfExecution)) {
            numbOfExecutions += lastTaskNumbOfExecution;
        }

        TaskRecords currRecord = new TaskRecords()
                .setTaskId(taskId)
                .setStatus(STATUS_PROCESSING.getValue())
                .setProcessDate(new Date())
                .setNodeIp(IPUtil.getLocalHostExactAddress().getHostAddress())
                .setNumbOfExecutions(numbOfExecutions);
        // The status update later calls updateById on this same instance, so it relies on the id
        // this object holds after save.
        taskRecordsSvc.save(currRecord);
        return currRecord;
    }

    private  void _updateCurrRecordsStatus(boolean processStatus, TaskRecords currRecords) {
        log.info("准备更新任务记录状态 {} {}", processStatus, currRecords);
        // Only true maps to OK; false, including the initial false left in place by an exception,
        // maps to FAIL.
        if (processStatus) {
            _updateCurrRecords2OK(currRecords);
        } else {
            _updateCurrRecords2Fail(currRecords);
        }
    }
}
