/*
 * Exercises EpointJobClient against a SchedulerStub that requires the token "token": job add,
 * find, update, start, stop and removal, paged filtering, lookup by several ids, manual trigger,
 * retry, kill and static routing. Setup registers group "app" through RegistryClient, because
 * adding a job to an unknown group fails. It then adds two identical jobs and keeps only the first
 * id. The second job is why unfiltered counts come to 2.
 */
package com.quaralia.job.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JobClientTest {

    private SchedulerStub stub;

    private EpointJobClient client;

    private String jobGuid;

    @BeforeEach
    void start() throws Exception {
        // Both clients below must send the same token the stub was started with.
        stub = new SchedulerStub(0, "token");
        stub.start();
        JobGroupVO group = new JobGroupVO();
        group.setAppName("app");
        new RegistryClient(stub.getBaseUrl(), "token").addExecutor(group);
        client = new EpointJobClient(stub.getBaseUrl(), "token");
        jobGuid = client.addJob(job("app")).getContent();
        // The second job is only counted, never looked up, and makes the unfiltered total 2.
        client.addJob(job("app"));
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    /**
     * The param "default" is what a trigger with a null param falls back to, as the second test
     * shows.
     */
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
        // With status 1, only the started job whose description matches "changed" is counted;
        // after stopJob the same filter gives 0, while -1 with no group counts both jobs.
        assertEquals(1, client.pageJobList(0, 10, "app", 1, "changed", null, "").getContent().getRecordsFiltered());
        assertTrue(client.stopJob(jobGuid).success());
        assertEquals(0, client.pageJobList(0, 10, "app", 1, null, null, null).getContent().getRecordsFiltered());
        assertEquals(2, client.pageJobList(0, 10, null, -1, null, null, null).getContent().getRecordsFiltered());
        // Ids are comma-separated, and the unknown id "missing" is skipped, leaving 1 result.
        assertEquals(1, client.findJobs(jobGuid + ",missing").getContent().size());
        // This client starts at a port with nothing on it; after setSchedulerAddresses it reads
        // the updated job, and the stored address has lost its trailing slash.
        EpointJobClient moved = new EpointJobClient("http://127.0.0.1:1", "token");
        moved.setSchedulerAddresses(stub.getBaseUrl() + "/");
        assertEquals(stub.getBaseUrl(), moved.getSchedulerAddresses());
        assertEquals("changed", moved.findJob(jobGuid).getContent().getJobDesc());

        assertTrue(client.removeJob(jobGuid).success());
        assertFalse(client.findJob(jobGuid).success());
        assertFalse(client.removeJob(jobGuid).success());
    }

    @Test
    void triggerWithoutAnExecutorIsLoggedAsATriggerFailureAndRetried() {
        // No executor is registered for "app", so the trigger fails with EXECUTOR_ADDRESS_EMPTY,
        // yet its content still carries the new log id.
        ReturnT<String> trigger = client.triggerJob(jobGuid, "p");
        assertEquals(TriggerCode.EXECUTOR_ADDRESS_EMPTY, trigger.getCode());
        long logId = Long.parseLong(trigger.getContent());
        JobLogVO log = client.findLog(logId).getContent();
        assertEquals(TriggerCode.EXECUTOR_ADDRESS_EMPTY, log.getTriggerCode());
        assertEquals("p", log.getExecutorParam());
        assertEquals("MANUAL", log.getTriggerType());

        // Retry creates a new log typed RETRY_MANUAL that keeps the original param "p".
        JobLogVO retried = client.findLog(Long.parseLong(client.retryJob(logId).getContent())).getContent();
        assertEquals("RETRY_MANUAL", retried.getTriggerType());
        assertEquals("p", retried.getExecutorParam());
        // Killing a log whose trigger failed is refused.
        assertFalse(client.killJob(logId).success());
        assertEquals("default", client.findLog(Long.parseLong(client.triggerJob(jobGuid, null).getContent())).getContent().getExecutorParam());
        assertFalse(client.triggerJob("missing", null).success());
    }

    @Test
    void staticRouteTriggersTheGivenAddress() throws Exception {
        JobInfoVO job = job("app");
        job.setExecutorRouteStrategy("STATIC");
        // The loopback port is bound and closed at once, so the static address points at a port
        // with nothing listening.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            job.setStaticExecutorAddress("http://127.0.0.1:" + closed.getLocalPort());
        }
        ReturnT<String> trigger = client.triggerJob(client.addJob(job).getContent(), null);
        // The failure code is the connection refusal, and the log records the static address
        // rather than a registered one.
        assertEquals(RemotingUtil.NSC_CONNECTION_REFUSED, trigger.getCode());
        assertEquals(job.getStaticExecutorAddress(), client.findLog(Long.parseLong(trigger.getContent())).getContent().getExecutorAddress());
    }
}
