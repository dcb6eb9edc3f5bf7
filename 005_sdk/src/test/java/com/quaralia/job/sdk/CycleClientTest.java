/*
 * Exercises EpointJobClient's cycle-job calls against a SchedulerStub with no access token. It
 * covers job definitions and their upstream tree, operations that create instances and batches,
 * and instance queries with sorting and the parent/child tree between instances. Each test starts
 * a fresh server, so counts are per test.
 */
package com.quaralia.job.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.enums.InstanceStatus;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.vo.CycleJobInfoVO;
import com.quaralia.job.common.vo.JobInstanceAndInfoVO;
import com.quaralia.job.common.vo.JobInstanceVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.stub.scheduler.SchedulerStub;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Cycle jobs through EpointJobClient against the stand-in: definitions, operations, instances.
 */
class CycleClientTest {

    private SchedulerStub stub;

    private EpointJobClient client;

    @BeforeEach
    void start() throws Exception {
        stub = new SchedulerStub(0, null);
        stub.start();
        client = new EpointJobClient(stub.getBaseUrl(), null);
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    /**
     * A daily job at 01:00. upstreamJobs names the jobs it follows, which is what links b to a in
     * the tree and instance queries.
     */
    static CycleJobInfoVO job(String jobGuid, String upstreamJobs) {
        CycleJobInfoVO job = new CycleJobInfoVO();
        job.setJobGuid(jobGuid);
        job.setGroupName("cycle-group");
        job.setScheduleType("DAY");
        job.setScheduleConf("01:00");
        job.setJobDesc("desc-" + jobGuid);
        job.setExecutorHandler("demoJobHandler");
        job.setGlueType("JAVA");
        job.setExecutorRouteStrategy("FIRST");
        job.setExecutorBlockStrategy("SERIAL_EXECUTION");
        job.setUpstreamJobs(upstreamJobs);
        return job;
    }

    /**
     * Pads the day to two digits, so 3 becomes "03", before parsing.
     */
    static Date day(int day) {
        return DateUtil.parseTransferDateTime("202612" + (day < 10 ? "0" : "") + day + "000000");
    }

    private static Map<String, Object> tree(String json) {
        // Parses a tree answer into nested maps.
        return JacksonUtil.readValue(json, new TypeReference<Map<String, Object>>() {});
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> next(Map<String, Object> node, String direction) {
        // Reads one direction of a tree node, children or parents, as a list of nodes.
        return (List<Map<String, Object>>) node.get(direction);
    }

    /**
     * First page of up to 100 instances; sortType 1 sorts descending, as the latest-first test
     * shows.
     */
    private PageData<JobInstanceAndInfoVO> instances(String jobGuid, Date from, String jobDesc, String sort,
            int sortType) {
        return client.pageCycleInstanceList(0, 100, jobGuid, null, from, null, null, jobDesc, null, null, null, sort,
                sortType).getContent();
    }

    @Test
    void definitionsKeepJobsAndTheirUpstreamTree() {
        assertEquals("a", client.addCycleJob(job("a", null)).getContent());
        // A second add with the same guid fails with 500.
        assertEquals(500, client.addCycleJob(job("a", null)).getCode());
        client.addCycleJob(job("b", "a"));
        // With a null guid, the server makes one and returns it.
        String c = client.addCycleJob(job(null, "b")).getContent();
        assertTrue(c.length() > 10);
        assertEquals(200, client.startCycleJob("a").getCode());
        // a is updated to follow c, while b still follows a.
        CycleJobInfoVO a = job("a", c);
        a.setJobDesc("changed");
        client.updateCycleJob(a);
        CycleJobInfoVO found = client.findCycleJob("a").getContent();
        assertEquals("changed", found.getJobDesc());
        assertEquals(1, found.getTriggerStatus());
        assertEquals(1, client.pageCycleList(0, 10, "cycle-group", 1, null, null, null, null, null, null, null)
                .getContent().getRecordsFiltered());

        // Depth 1 returns only direct links: b is a's child and, seen from c, b is the parent.
        Map<String, Object> children = tree(client.findCycleChildren("a", 1, false).getContent());
        assertEquals("b", next(children, "children").get(0).get("jobGuid"));
        assertEquals("b", next(tree(client.findCycleParent(c, 1, false).getContent()), "parents").get(0).get("jobGuid"));

        client.stopCycleJob("a");
        assertEquals(0, client.findCycleJob("a").getContent().getTriggerStatus());
        client.removeCycleJob("b");
        assertNotEquals(200, client.findCycleJob("b").getCode());
    }

    @Test
    void operationsMakeBatchesOfWaitingInstances() {
        client.addCycleJob(job("a", null));
        client.addCycleJob(job("b", "a"));
        assertEquals(1, client.createTestCycleInstance("a", "test", day(1), "me").getContent());
        // The flag turns 3 into 6, which matches a and b each over 3 days; without it, 3 are made.
        assertEquals(6, client.createCompensateCycleInstance("a", "comp", day(1), day(3), true, "me").getContent());
        assertEquals(3, client.createCompensateCycleInstance("a", "comp", day(1), day(3), false, "me").getContent());
        // One instance per listed job: a and b on one day.
        assertEquals(2, client.createOneCompensateCycleInstance("a,b", day(2), "one", "me").getContent());
        assertEquals(1, client.createTodayCompensateCycleInstance("b", "today", "me").getContent());
        assertEquals(2, client.createCycleInstance("b", day(1), day(2), false).getContent());
        assertNotEquals(200, client.createTestCycleInstance("missing", "test", day(1), "me").getCode());
        // Both compensate calls share the batch name and user, so two batches match.
        assertEquals(2, client.pageCycleInstanceBatchList(0, 10, "comp", null, "me").getContent().getRecordsFiltered());

        String instance = instances("a", null, null, null, 0).getData().get(0).getInstanceGuid();
        assertEquals(1, client.cycleInstanceSuspend(instance, null).getContent());
        // A suspended instance refuses a retry with JOB_SUSPEND.
        assertEquals(TriggerCode.JOB_SUSPEND, client.retryCycleInstance(instance, false).getCode());
        assertEquals(1, client.cancelCycleInstanceSuspend(instance, null).getContent());

        // The retry reaches triggering, but no executor is registered, so it fails with
        // EXECUTOR_ADDRESS_EMPTY. The instance then records one trigger and one log id.
        assertEquals(TriggerCode.EXECUTOR_ADDRESS_EMPTY, client.retryCycleInstance(instance, true).getCode());
        JobInstanceVO failed = client.findCycleInstance(instance).getContent();
        assertEquals(InstanceStatus.TRIGGERFAIL.getType(), failed.getInstanceStatus());
        assertEquals(1, failed.getMet());
        assertEquals(1, failed.getTriggerCount());
        assertEquals(1, client.findCycleInstanceLogIds(instance).getContent().size());
        // b's instance is not running, so the kill is refused.
        assertNotEquals(200, client.killCycleInstance(instances("b", null, null, null, 0).getData().get(0)
                .getInstanceGuid()).getCode());

        // a has 1 test instance, 3 + 3 compensate instances and 1 one-off, 8 in all; the failed
        // retry is no longer waiting, which leaves 7.
        assertEquals(7, client.deleteWatingForScheduleCycleInstance("a").getContent());
    }

    @Test
    void instancesFilterSortAndRelate() {
        client.addCycleJob(job("a", null));
        client.addCycleJob(job("b", "a"));
        client.createCompensateCycleInstance("a", "comp", day(1), day(3), true, "me");
        // Sorted by instanceDate with sortType 1, the latest day comes first, and each row carries
        // its job's schedule type.
        List<JobInstanceAndInfoVO> latest = instances("a", null, null, "instanceDate", 1).getData();
        assertEquals(day(3), latest.get(0).getInstanceDate());
        assertEquals("DAY", latest.get(0).getScheduleType());

        // Index 1 is a's instance for the second day.
        String a2 = latest.get(1).getInstanceGuid();
        List<Map<String, Object>> children = next(tree(client.findInstanceChildren(a2, 1, 0).getContent()), "children");
        assertEquals(1, children.size());
        // Its only child is b's instance for the same day.
        assertEquals(DateUtil.formatDate(day(2)), children.get(0).get("instanceDate"));
        String b2 = (String) children.get(0).get("instanceGuid");
        assertEquals(3, next(tree(client.findInstanceParent(b2, 2, 1).getContent()), "parents").size());
    }
}
