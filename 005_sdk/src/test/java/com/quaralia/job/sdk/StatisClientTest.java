package com.quaralia.job.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobGroupServerVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.JobStatisLogInstanceVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.stub.scheduler.SchedulerStub;
import com.quaralia.job.stub.scheduler.StubStore;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Statistics through EpointJobClient, counted by the stand-in from the logs it holds.
 */
class StatisClientTest {

    private static final String ADDRESS = "http://127.0.0.1:1/";

    private static SchedulerStub stub;

    private static EpointJobClient client;

    @BeforeAll
    static void start() throws Exception {
        stub = new SchedulerStub(0, "statis-token");
        stub.start();
        client = new EpointJobClient(stub.getBaseUrl(), "statis-token");
        StubStore store = stub.getStore();
        log(store, 1, "job-a", "20261201100000", 200, 200);
        log(store, 2, "job-a", "20261201120000", 200, 0);
        log(store, 3, "job-b", "20261202100000", 407, 0);
        log(store, 4, "job-b", "20261202110000", 200, 502);
        DagTaskInstanceVO task = new DagTaskInstanceVO();
        task.setLogId(5);
        task.setDagTaskGuid("task-x");
        task.setTriggerTime(at("20261202120000"));
        task.setTriggerCode(200);
        task.setHandleCode(200);
        store.dagTaskInstances.put("task-instance", task);
        store.executors.put("group", Collections.singletonMap(ADDRESS, new JobGroupServerVO()));
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    private static void log(StubStore store, long logId, String jobGuid, String time, int triggerCode, int handleCode) {
        JobLogVO log = new JobLogVO();
        log.setLogId(logId);
        log.setJobGuid(jobGuid);
        log.setGroupName("group");
        log.setExecutorAddress(ADDRESS);
        log.setTriggerTime(at(time));
        log.setTriggerCode(triggerCode);
        log.setHandleCode(handleCode);
        store.logs.put(logId, log);
    }

    private static Date at(String time) {
        return DateUtil.parseTransferDateTime(time);
    }

    private static List<Long> logIds(Long logId, String jobGuid, Integer logStatus, String from, String to) {
        PageData<JobStatisLogInstanceVO> page = client
                .pageStatisLogList(0, 10, logId, jobGuid, logStatus, from == null ? null : at(from),
                        to == null ? null : at(to))
                .getContent();
        List<Long> ids = new ArrayList<>();
        page.getData().forEach(row -> ids.add(row.getLogId()));
        assertEquals(ids.size(), page.getRecordsFiltered());
        return ids;
    }

    @Test
    void logRowsFilterByResultJobAndTime() {
        PageData<JobStatisLogInstanceVO> all = client.pageStatisLogList(1, 2, null, null, 0, null, null).getContent();
        assertEquals(5, all.getRecordsFiltered());
        assertEquals(4L, all.getData().get(0).getLogId());
        assertEquals(2, client.pageStatisLogList(0, 1, 5L, null, null, null, null).getContent().getData().get(0)
                .getJobFlag());
        assertEquals(Arrays.asList(5L, 1L), logIds(null, null, 1, null, null));
        assertEquals(Arrays.asList(4L, 3L), logIds(null, null, 2, null, null));
        assertEquals(Arrays.asList(2L), logIds(null, null, 3, null, null));
        assertEquals(Arrays.asList(3L), logIds(null, null, 4, null, null));
        assertEquals(Arrays.asList(4L), logIds(null, null, 5, null, null));
        assertEquals(Arrays.asList(3L), logIds(null, null, 407, null, null));
        assertEquals(Arrays.asList(4L), logIds(null, null, 502, null, null));
        assertEquals(Arrays.asList(4L, 3L), logIds(null, "job-b", null, null, null));
        assertEquals(Arrays.asList(4L, 3L, 2L), logIds(null, null, null, "20261201110000", "20261202110000"));
    }

    @Test
    void countsComeFromTheLogsHeld() {
        assertEquals("2", client.refreshLogInstance(at("20261202000000")).getContent());
        assertEquals("1", client.refreshJobStatisMinute(at("20261201000000"), at("20261201110000")).getContent());
        assertEquals("4", client.refreshJobStatisDay(at("20261201000000"), at("20261203000000")).getContent());

        client.addProcess(new DagProcessVO());
        Map<String, Object> overview = JacksonUtil.readValue(client.overViewData().getContent(),
                new TypeReference<Map<String, Object>>() {});
        assertEquals(1, overview.get("dagCount"));
        assertEquals(1, overview.get("executorCount"));
        assertEquals(4, overview.get("logCount"));
        assertEquals(1, overview.get("logSuccessCount"));
        assertEquals(2, overview.get("logFailCount"));
        assertEquals(1, overview.get("logRunningCount"));

        TypeReference<List<Map<String, Object>>> days = new TypeReference<List<Map<String, Object>>>() {};
        List<Map<String, Object>> recent = JacksonUtil.readValue(client.recentTaskCountList("group", ADDRESS)
                .getContent(), days);
        assertEquals(2, recent.size());
        assertEquals("2026-12-02", recent.get(1).get("day"));
        assertEquals(2, recent.get(1).get("failCount"));
        assertEquals(2, JacksonUtil.readValue(client.recentTaskCountList(null, null).getContent(), days).size());
        assertEquals(0, JacksonUtil.readValue(client.recentTaskCountList("other", null).getContent(), days).size());
    }
}
