/*
 * Service contract for TaskRecords that exposes the generic CRUD and batch operations of
 * MyBatis-Plus IService unchanged.
 */
package cn.jalsavo.task.service;

import cn.jalsavo.task.entity.TaskRecords;

import com.baomidou.mybatisplus.extension.service.IService;

public interface ITaskRecordsSvc extends IService<TaskRecords> {

}
