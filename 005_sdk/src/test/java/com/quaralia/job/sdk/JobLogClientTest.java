package com.quaralia.job.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JobLogClientTest {

    private SchedulerStub stub;

    private EpointJobClient client;

    private String jobGuid;

    private String otherGuid;

    @BeforeEach
    void start() throws Exception {
        stub = new SchedulerStub(0, null);
        stub.start();
        client = new EpointJobClient(stub.getBaseUrl(), null);
        JobGroupVO group = new JobGroupVO();
        group.setAppName("app");
        stub.getStore().groups.put("app", group);
        jobGuid = client.addJob(JobClientTest.job("app")).getContent();
        otherGuid = client.addJob(JobClientTest.job("app")).getContent();
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    private long trigger(String guid) {
        return Long.parseLong(client.triggerJob(guid, null).getContent());
    }

    private PageData<JobLogVO> page(String guid, Integer logStatus, Date startTime) {
        return client.pageLogList(0, 10, null, guid, "app", null, logStatus, startTime, null).getContent();
    }

    @Test
    void pageListFiltersByStatusJobAndTriggerTime() {
        long first = trigger(jobGuid);
        long second = trigger(jobGuid);
        trigger(otherGuid);
        // the executor's callback, as it is sent for a log that ran
        stub.getStore().logs.get(second).setTriggerCode(TriggerCode.TRIGGER_SUCCESS);
        HandleCallbackParam callback = new HandleCallbackParam();
        callback.setLogId(second);
        callback.setHandleCode(HandleCode.EXECUTE_SUCCESS);
        assertTrue(RemotingUtil.doPostReturnT(String.class, stub.getBaseUrl() + "/api/callback", null,
                JacksonUtil.writeValueAsString(Collections.singletonList(callback)), 3, 7).success());

        assertEquals(second, page(jobGuid, 1, null).getData().get(0).getLogId());
        assertEquals(first, page(jobGuid, 4, null).getData().get(0).getLogId());
        assertEquals(1, page(jobGuid, TriggerCode.EXECUTOR_ADDRESS_EMPTY, null).getRecordsFiltered());
        assertEquals(0, page(jobGuid, 3, null).getRecordsFiltered());
        assertEquals(2, page(jobGuid, 0, null).getRecordsFiltered());
        assertEquals(3, page(null, null, null).getRecordsFiltered());
        assertEquals(0, page(null, null, new Date(System.currentTimeMillis() + 60000)).getRecordsFiltered());
        assertEquals(2, client.pageLogList(1, 1, null, null, null, null, 2, DateUtil.addDays(new Date(), -1), DateUtil.addDays(new Date(), 1), null).getContent().getRecordsFiltered());
        assertFalse(client.executorLogCat(first, 1).success());
    }

    @Test
    void clearLogKeepsWhatItsTypeSpares() {
        long old = trigger(jobGuid);
        trigger(jobGuid);
        trigger(otherGuid);
        stub.getStore().logs.get(old).setTriggerTime(DateUtil.addDays(new Date(), -40));
        assertTrue(client.clearLog("app", "", 0).success());
        assertFalse(client.findLog(old).success());
        assertEquals(2, page(null, null, null).getRecordsFiltered());

        assertTrue(client.clearLog("app", jobGuid, 8).success());
        assertEquals(otherGuid, page(null, null, null).getData().get(0).getJobGuid());
        assertEquals(1, page(null, null, null).getRecordsFiltered());
        assertFalse(client.clearLog("app", "", 9).success());
        assertFalse(client.clearLog("", "", 8).success());
    }
}
