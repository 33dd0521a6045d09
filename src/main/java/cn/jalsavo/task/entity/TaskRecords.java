/*
 * MyBatis-Plus entity for task_records; Lombok adds getters, toString and setters that return the
 * record so calls can be chained, and the nested enum lists the status strings.
 */
package cn.jalsavo.task.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * <p>
 * 定时任务执行记录日志表，每次任务执行一条记录
 * </p>
 */
@Getter
@Setter
@ToString
@Accessors(chain = true)
@TableName("task_records")
public class TaskRecords {

    /**
     * Left null on insert; the database assigns the value and MyBatis-Plus writes the generated
     * key back into the object.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 任务状态 FieldDict.STATUS_*
     */
    private String status;

    /**
     * 执行时间
     */
    private Date processDate;

    /**
     * 执行节点ip
     */
    private String nodeIp;

    /**
     * 当前周期内的第几次执行
     */
    private Integer numbOfExecutions;

    /**
     * Each constant's value is the exact text kept in status, read through the getValue accessor
     * Lombok generates.
     */
    @Getter
    @RequiredArgsConstructor
    public enum FieldDict {
        /**
         * 执行中
         */
        STATUS_PROCESSING("PROCESSING"),
        /**
         * 执行成功
         */
        STATUS_OK("OK"),
        /**
         * 执行失败
         */
        STATUS_FAIL("FAIL"),
        ;
        private final String value;
    }
}
