/*
 * Defines an unchecked exception that carries a numeric code. The code and the exception message
 * both come from an ERR constant, and each constant pairs a code with a Chinese message text.
 */
package cn.jalsavo.task.core;

import lombok.NonNull;

public class TaskException extends RuntimeException {

    private int code;
    /**
     * Not used in this project.
     */
    public static final String ERR_PREFIX=" - t";

    public enum ERR {
        NO_SUPPORT_PS_PR(4001,"请提交PR以支持其他类型判断"),
        CURR_TASK_IS_CURR_DATE_PROCESSED(4000,"当前任务当天已经处理完成"),
        ;
        private int code;
        private String message;
        ERR(int code, String message) {
            this.code = code;
            this.message = message;
        }
        public int getCode() {
            return code;
        }
        public String getMessage() {
            return message;
        }
    }

    public TaskException(@NonNull ERR err) {
        super(err.getMessage());
        code = err.code;
    }
    /**
     * Keeps the original exception as the cause so its stack trace survives, while the message
     * still comes from err.
     */
    public TaskException(@NonNull ERR err, Exception e) {
        super(err.getMessage(),e);
        this.code = err.code;
    }
}
