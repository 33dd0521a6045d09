/*
 * Integration test of GET /taskRecords/taskInfo through MockMvc, with rows saved straight into
 * task_records beforehand.
 */
package cn.jalsavo.task.ctl;

import cn.jalsavo.task.entity.TaskRecords;
import cn.jalsavo.task.service.ITaskRecordsSvc;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
class TaskRecordsCtlTest {

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private ITaskRecordsSvc taskRecordsSvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void listsEveryRecordNewestProcessDateFirst() throws Exception {
        // Emptied first, so the endpoint's first answer must be an empty JSON array.
        jdbcTemplate.update("delete from task_records");
        mockMvc.perform(get("/taskRecords/taskInfo")).andExpect(status().isOk()).andExpect(jsonPath("$", hasSize(0)));

        // Integer division drops the milliseconds, e.g. 12345 becomes 12000, so the three times
        // are whole seconds exactly a minute apart.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Saved in neither time order nor name order, so the expected newest, middle, oldest order
        // follows processDate, newest first, and not the insert order.
        taskRecordsSvc.save(record("middle", now - 60_000L, "FAIL"));
        taskRecordsSvc.save(record("newest", now, "OK"));
        taskRecordsSvc.save(record("oldest", now - 120_000L, "PROCESSING"));

        // The first element is checked field by field, so all six stored fields, including the
        // generated id and the date, must come back in the JSON.
        mockMvc.perform(get("/taskRecords/taskInfo"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$", hasSize(3)))
                .andExpect(jsonPath("$[0].taskId").value("newest"))
                .andExpect(jsonPath("$[0].status").value("OK"))
                .andExpect(jsonPath("$[0].nodeIp").value("10.0.0.1"))
                .andExpect(jsonPath("$[0].numbOfExecutions").value(2))
                .andExpect(jsonPath("$[0].id").isNumber())
                .andExpect(jsonPath("$[0].processDate").isNotEmpty())
                .andExpect(jsonPath("$[1].taskId").value("middle"))
                .andExpect(jsonPath("$[2].taskId").value("oldest"));
    }

    /**
     * Every row gets the same node IP and execution count, which the checks on the first element
     * expect.
     */
    private static TaskRecords record(String taskId, long processDate, String status) {
        return new TaskRecords().setTaskId(taskId).setStatus(status).setProcessDate(new Date(processDate))
                .setNodeIp("10.0.0.1").setNumbOfExecutions(2);
    }
}
