/*
 * Shares one SchedulerStub and client across the class, using token "statis-token". The single
 * test adds a job to group "group" with no executor registered and triggers it twice. It then
 * checks the statistics page and the overview totals. Both triggers fail with
 * EXECUTOR_ADDRESS_EMPTY, so both logs count as failures.
 */
package com.quaralia.job.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.JobStatisLogInstanceVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.stub.scheduler.SchedulerStub;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Statistics through EpointJobClient, counted by the stand-in from the logs it holds.
 */
class StatisClientTest {

    private static SchedulerStub stub;

    private static EpointJobClient client;

    @BeforeAll
    static void start() throws Exception {
        stub = new SchedulerStub(0, "statis-token");
        stub.start();
        client = new EpointJobClient(stub.getBaseUrl(), "statis-token");
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @Test
    void countsComeFromTheLogsHeld() {
        JobGroupVO group = new JobGroupVO();
        group.setAppName("group");
        new RegistryClient(stub.getBaseUrl(), "statis-token").addExecutor(group);
        JobInfoVO job = new JobInfoVO();
        job.setGroupName("group");
        job.setExecutorHandler("demoJobHandler");
        job.setExecutorRouteStrategy("FIRST");
        String jobGuid = client.addJob(job).getContent();
        client.triggerJob(jobGuid, null);
        // Only the second trigger's log id is kept; the first still adds to the overview totals.
        long logId = Long.parseLong(client.triggerJob(jobGuid, null).getContent());

        // Filtering by log id and job id within a window of one day either side of now leaves
        // exactly 1 of the 2 logs.
        PageData<JobStatisLogInstanceVO> page = client.pageStatisLogList(0, 10, logId, jobGuid, null,
                DateUtil.addDays(new Date(), -1), DateUtil.addDays(new Date(), 1)).getContent();
        assertEquals(1, page.getRecordsFiltered());
        assertEquals(jobGuid, page.getData().get(0).getJobGuid());
        assertEquals(TriggerCode.EXECUTOR_ADDRESS_EMPTY, page.getData().get(0).getTriggerCode());

        // overViewData returns a JSON string, and Jackson reads small numbers as Integer, which is
        // why they are compared with the int 2.
        Map<String, Object> overview = JacksonUtil.readValue(client.overViewData().getContent(),
                new TypeReference<Map<String, Object>>() {});
        assertEquals(2, overview.get("logCount"));
        assertEquals(2, overview.get("logFailCount"));
    }
}
