CREATE TABLE IF NOT EXISTS task_records (
    id                 BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    task_id            VARCHAR(64) NOT NULL,
    status             VARCHAR(16) NOT NULL,
    process_date       DATETIME    NOT NULL,
    node_ip            VARCHAR(64),
    numb_of_executions INT
) COMMENT '定时任务执行记录日志表';
