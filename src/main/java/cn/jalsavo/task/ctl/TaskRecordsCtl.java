/*
 * Exposes a GET endpoint under /taskRecords that returns every stored task run record, newest
 * process date first. It does this by passing an ordering-only query wrapper to the service's list
 * method.
 */
package cn.jalsavo.task.ctl;

import cn.jalsavo.task.entity.TaskRecords;
import cn.jalsavo.task.service.ITaskRecordsSvc;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 定时任务执行记录日志表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/taskRecords")
@RequiredArgsConstructor
@Slf4j
public class TaskRecordsCtl {

    private final ITaskRecordsSvc taskRecordsSvc;

    /**
     * 查看所有任务执行记录，按执行时间倒序
     * @return 任务执行记录列表
     */
    @GetMapping("/taskInfo")
    public List<TaskRecords> list() {

        // The wrapper carries no conditions, so no filtering or paging happens and the whole table
        // is returned.
        LambdaQueryWrapper<TaskRecords> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.orderByDesc(TaskRecords::getProcessDate);

        return taskRecordsSvc.list(queryWrapper);
    }

}
