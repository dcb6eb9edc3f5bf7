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
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JobClientTest {

    private SchedulerStub stub;

    private EpointJobClient client;

    private String jobGuid;

    private String otherGuid;

    @BeforeEach
    void start() throws Exception {
        stub = new SchedulerStub(0, "token");
        stub.start();
        JobGroupVO group = new JobGroupVO();
        group.setAppName("app");
        new RegistryClient(stub.getBaseUrl(), "token").addExecutor(group);
        client = new EpointJobClient(stub.getBaseUrl(), "token");
        jobGuid = client.addJob(job("app")).getContent();
        otherGuid = client.addJob(job("app")).getContent();
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    private static JobInfoVO job(String groupName) {
        JobInfoVO job = new JobInfoVO();
        job.setGroupName(groupName);
        job.setJobDesc("demo");
        job.setExecutorHandler("demoJobHandler");
        job.setExecutorRouteStrategy("FIRST");
        job.setExecutorParam("default");
        return job;
    }

    @Test
    void jobIsAddedFoundUpdatedStartedStoppedAndRemoved() {
        assertFalse(client.addJob(job("none")).success());
        JobInfoVO found = client.findJob(jobGuid).getContent();
        found.setJobDesc("changed");
        assertTrue(client.updateJob(found).success());
        assertTrue(client.startJob(jobGuid).success());
        assertEquals(1, client.pageJobList(0, 10, "app", 1, "changed", null, "").getContent().getRecordsFiltered());
        assertTrue(client.stopJob(jobGuid).success());
        assertEquals(0, client.pageJobList(0, 10, "app", 1, null, null, null).getContent().getRecordsFiltered());
        assertEquals(2, client.pageJobList(0, 10, null, -1, null, null, null).getContent().getRecordsFiltered());
        assertEquals(1, client.findJobs(jobGuid + ",missing").getContent().size());

        assertTrue(client.removeJob(jobGuid).success());
        assertFalse(client.findJob(jobGuid).success());
        assertFalse(client.removeJob(jobGuid).success());
    }

    @Test
    void triggerWithoutAnExecutorIsLoggedAsATriggerFailureAndRetried() {
        ReturnT<String> trigger = client.triggerJob(jobGuid, "p");
        assertEquals(TriggerCode.EXECUTOR_ADDRESS_EMPTY, trigger.getCode());
        long logId = Long.parseLong(trigger.getContent());
        JobLogVO log = client.findLog(logId).getContent();
        assertEquals(TriggerCode.EXECUTOR_ADDRESS_EMPTY, log.getTriggerCode());
        assertEquals("p", log.getExecutorParam());
        assertEquals("MANUAL", log.getTriggerType());

        JobLogVO retried = client.findLog(Long.parseLong(client.retryJob(logId).getContent())).getContent();
        assertEquals("RETRY_MANUAL", retried.getTriggerType());
        assertEquals("p", retried.getExecutorParam());
        assertFalse(client.killJob(logId).success());
        assertEquals("default", client.findLog(Long.parseLong(client.triggerJob(jobGuid, null).getContent())).getContent().getExecutorParam());
        assertFalse(client.triggerJob("missing", null).success());
    }

    @Test
    void staticRouteTriggersTheGivenAddress() throws Exception {
        JobInfoVO job = job("app");
        job.setExecutorRouteStrategy("STATIC");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            job.setStaticExecutorAddress("http://127.0.0.1:" + closed.getLocalPort());
        }
        ReturnT<String> trigger = client.triggerJob(client.addJob(job).getContent(), null);
        assertEquals(RemotingUtil.NSC_CONNECTION_REFUSED, trigger.getCode());
        assertEquals(job.getStaticExecutorAddress(), client.findLog(Long.parseLong(trigger.getContent())).getContent().getExecutorAddress());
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
        assertTrue(RemotingUtil.doPostReturnT(String.class, stub.getBaseUrl() + "/api/callback", "token",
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
