/*
 * Integration tests that run TaskTmpl.execute against the real task_records table and check the
 * rows it writes. Each test drives a recording ITask whose hook answers are plain fields, then
 * asserts on the calls it saw and on the stored rows: one successful run per period, FAIL rows,
 * numbering within a period, the skip hooks, the processing hook and the period boundary.
 */
package cn.jalsavo.task.core;

import cn.jalsavo.task.entity.TaskRecords;
import cn.jalsavo.task.service.ITaskRecordsSvc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

@SpringBootTest
class TaskTmplTest {

    @Autowired
    private TaskTmpl taskTmpl;
    @Autowired
    private ITaskRecordsSvc taskRecordsSvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void clear() {
        // Emptying the table before every test keeps older rows out of the counts and execution
        // numbers asserted below.
        jdbcTemplate.update("delete from task_records");
    }

    @Test
    void runsOncePerDayAndMarksTheRecordOk() {
        // A daily task that always succeeds: runTask must see its record still PROCESSING,
        // numbered 1 and with a node IP, and the stored row must end OK.
        TestTask task = new TestTask("job", ITask.IntervalFlag.D, records -> true);
        taskTmpl.execute(task);

        assertThat(task.seenStatuses).containsExactly("PROCESSING");
        TaskRecords handed = task.runs.get(0);
        assertThat(handed.getNumbOfExecutions()).isEqualTo(1);
        assertThat(handed.getNodeIp()).isNotBlank();
        assertThat(records("job")).extracting(TaskRecords::getStatus).containsExactly("OK");

        // A second call on the same day finds the OK row and must neither run the task nor add a
        // row.
        taskTmpl.execute(task);
        assertThat(task.runs).hasSize(1);
        assertThat(records("job")).hasSize(1);
    }

    @Test
    void falseOrThrowingRunMarksFailAndTheNextRunIsNumberedOnAfterIt() {
        TestTask returnsFalse = new TestTask("fails", ITask.IntervalFlag.D, records -> false);
        taskTmpl.execute(returnsFalse);
        TestTask throwing = new TestTask("fails", ITask.IntervalFlag.D, records -> {
            throw new IllegalStateException("boom");
        });
        // The exception must not leave execute; both runs end as FAIL rows, and the second is
        // numbered 2 because the earlier FAIL row counts within the period.
        taskTmpl.execute(throwing);

        assertThat(throwing.runs).hasSize(1);
        assertThat(records("fails")).extracting(TaskRecords::getNumbOfExecutions, TaskRecords::getStatus)
                .containsExactly(tuple(1, "FAIL"), tuple(2, "FAIL"));
    }

    @Test
    void hooksSkipTheSuccessCheckOrTheRun() {
        TestTask unchecked = new TestTask("again", ITask.IntervalFlag.D, records -> true);
        // With the status check off, the OK row left by the first call does not stop the second,
        // which is numbered 2.
        unchecked.needCheckStatus = false;
        taskTmpl.execute(unchecked);
        taskTmpl.execute(unchecked);
        assertThat(records("again")).extracting(TaskRecords::getNumbOfExecutions).containsExactly(1, 2);

        // Several OK records in the period still mean the task is done.
        TestTask checked = new TestTask("again", ITask.IntervalFlag.D, records -> true);
        taskTmpl.execute(checked);
        assertThat(checked.runs).isEmpty();

        TestTask notRun = new TestTask("never", ITask.IntervalFlag.D, records -> true);
        // With isNeedRunTask false, execute neither calls runTask nor writes a row.
        notRun.needRun = false;
        taskTmpl.execute(notRun);
        assertThat(notRun.runs).isEmpty();
        assertThat(records("never")).isEmpty();
    }

    @Test
    void processHookGetsTheTasksProcessingRecordOfThePeriod() {
        // A PROCESSING row of another task must not be handed to this one; the hook is still
        // called, with null.
        taskRecordsSvc.save(record("other", "PROCESSING", new Date()));
        TestTask task = new TestTask("watched", ITask.IntervalFlag.D, records -> true);
        task.needCheckProcess = true;
        taskTmpl.execute(task);
        assertThat(task.processHookCalls).containsExactly((TaskRecords) null);

        TaskRecords processing = record("watched", "PROCESSING", new Date());
        taskRecordsSvc.save(processing);
        taskTmpl.execute(task);
        assertThat(task.processHookCalls).hasSize(2);
        assertThat(task.processHookCalls.get(1).getId()).isEqualTo(processing.getId());

        // With two PROCESSING rows for the task, only the status of the row passed is checked.
        taskRecordsSvc.save(record("watched", "PROCESSING", new Date()));
        taskTmpl.execute(task);
        assertThat(task.processHookCalls.get(2).getStatus()).isEqualTo("PROCESSING");
    }

    @Test
    void anOkRecordOfAnEarlierMonthNeitherStopsNorCounts() {
        // 40 days is 3,456,000,000 ms, beyond int range, hence the long literal; since no month
        // has more than 31 days, this always falls in an earlier month.
        Date earlierMonth = new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        for (ITask.IntervalFlag flag : ITask.IntervalFlag.values()) {
            // The old OK row carries 5 executions; the new run being numbered 1 shows that rows
            // outside the current period are neither counted nor taken as done.
            taskRecordsSvc.save(record("period" + flag, "OK", earlierMonth).setNumbOfExecutions(5));
            TestTask task = new TestTask("period" + flag, flag, records -> true);
            taskTmpl.execute(task);
            assertThat(task.runs).as(flag.name()).hasSize(1);
            assertThat(task.runs.get(0).getNumbOfExecutions()).as(flag.name()).isEqualTo(1);
        }
    }

    private List<TaskRecords> records(String taskId) {
        // Ordering by the auto-assigned id returns rows in insertion order, which the
        // containsExactly checks rely on.
        return taskRecordsSvc.lambdaQuery().eq(TaskRecords::getTaskId, taskId).orderByAsc(TaskRecords::getId).list();
    }

    private static TaskRecords record(String taskId, String status, Date processDate) {
        return new TaskRecords().setTaskId(taskId).setStatus(status).setProcessDate(processDate).setNumbOfExecutions(1);
    }

    /**
     * The caller's task: its hooks are set per test and its calls are recorded.
     */
    @Getter
    @RequiredArgsConstructor
    private static class TestTask implements ITask {
        private final String id;
        private final IntervalFlag intervalFlag;
        private final Predicate<TaskRecords> body;
        /**
         * The hook answers default to true for needCheckStatus and needRun and false for
         * needCheckProcess; tests change them before calling execute.
         */
        private boolean needCheckStatus = true;
        private boolean needRun = true;
        private boolean needCheckProcess;
        private final List<TaskRecords> runs = new ArrayList<>();
        /**
         * Copies the status string at call time, so that check does not depend on later changes to
         * the record objects kept in runs.
         */
        private final List<String> seenStatuses = new ArrayList<>();
        private final List<TaskRecords> processHookCalls = new ArrayList<>();

        @Override
        public boolean runTask(@NonNull TaskRecords records) {
            runs.add(records);
            seenStatuses.add(records.getStatus());
            return body.test(records);
        }

        @Override
        public boolean needCheckIntervalTimeTaskStatus() {
            return needCheckStatus;
        }

        @Override
        public boolean isNeedRunTask() {
            return needRun;
        }

        @Override
        public boolean isNeedCheckIntervalTimeIsProcess() {
            return needCheckProcess;
        }

        @Override
        public void onTaskIsProcess(TaskRecords processRecords) {
            processHookCalls.add(processRecords);
        }
    }
}
