/*
 * MyBatis-Plus data-access interface for TaskRecords, inheriting the generic CRUD methods of
 * BaseMapper.
 */
package cn.jalsavo.task.mapper;

import cn.jalsavo.task.entity.TaskRecords;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import lombok.NonNull;

import org.apache.ibatis.annotations.Param;

public interface TaskRecordsMapper extends BaseMapper<TaskRecords> {

    /**
     * 获取最新一次的任务执行记录中的记录数值
     */
    Integer getLastTaskNumbOfExecution(
            @Param("taskId") @NonNull String taskId,
            @Param("intervalFlag") @NonNull String intervalFlag);

}
