/*
 * Spring service bean that implements the TaskRecords service entirely through MyBatis-Plus
 * ServiceImpl, which supplies the TaskRecordsMapper and the CRUD logic.
 */
package cn.jalsavo.task.service.impl;

import cn.jalsavo.task.entity.TaskRecords;
import cn.jalsavo.task.mapper.TaskRecordsMapper;
import cn.jalsavo.task.service.ITaskRecordsSvc;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * The explicit bean name taskRecordsSvc is what lookups or injections by name must use.
 */
@Slf4j
@Service("taskRecordsSvc")
public class TaskRecordsSvcImpl extends ServiceImpl<TaskRecordsMapper, TaskRecords> implements ITaskRecordsSvc {

}
