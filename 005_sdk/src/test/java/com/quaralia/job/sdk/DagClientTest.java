/*
 * Exercises EpointJobClient's DAG calls against a SchedulerStub whose routes under /executor/
 * record each run, kill and log request as "action body" in executorCalls. Setup builds one
 * process with two tasks joined by one edge, first to second. The tests cover definitions, chart
 * JSON, runs whose status follows callbacks posted to /api/callback, versions and instances, and
 * SdkUtil moving a task to a plain job and back.
 */
package com.quaralia.job.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.enums.DagStatus;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.vo.DagEdgeVO;
import com.quaralia.job.common.vo.DagInstanceVO;
import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.DagTaskVO;
import com.quaralia.job.common.vo.DagVersionVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.stub.scheduler.SchedulerStub;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * EpointJobClient's DAG calls against the scheduler stand-in. Tasks go to a STATIC address served
 * by the stand-in itself, which records what an executor would be sent.
 */
class DagClientTest {

    private SchedulerStub stub;

    private EpointJobClient client;

    /**
     * Routes run on server threads while the test thread reads, so a thread-safe copy-on-write
     * list is used.
     */
    private final List<String> executorCalls = new CopyOnWriteArrayList<>();

    private String dagGuid;

    private String first;

    private String second;

    private String edgeGuid;

    @BeforeEach
    void start() throws Exception {
        stub = new SchedulerStub(0, "token");
        // Each route captures its action. log answers a LogResult whose text embeds the logId from
        // the body; run and kill answer SUCCESS.
        for (String action : new String[] { "run", "kill", "log" }) {
            stub.route("/executor/" + action, request -> {
                executorCalls.add(action + " " + request.body());
                LogResult log = new LogResult();
                log.setLogContent("line of " + request.bodyMap().get("logId"));
                return "log".equals(action) ? log : ReturnT.SUCCESS;
            });
        }
        stub.start();
        client = new EpointJobClient(stub.getBaseUrl(), "token");
        DagProcessVO process = new DagProcessVO();
        process.setDagName("日报");
        process.setAuthor("负责人");
        // ok fails the test unless the call returned 200, so setup stops at the first refused
        // call.
        dagGuid = ok(client.addProcess(process));
        first = ok(client.addDagTask(task("抽取")));
        second = ok(client.addDagTask(task("汇总")));
        DagEdgeVO edge = new DagEdgeVO();
        edge.setDagGuid(dagGuid);
        edge.setStartTaskGuid(first);
        edge.setEndTaskGuid(second);
        edgeGuid = ok(client.addDagEdge(edge));
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    @Test
    void definitions() {
        assertEquals("日报", ok(client.findProcess(dagGuid)).getDagName());
        ok(client.startDagProcess(dagGuid));
        // Once the process is started, the list with these filters counts exactly the one process.
        assertEquals(1, ok(client.pageProcessList(0, 10, 1, 0, "", "")).getRecordsFiltered());
        ok(client.stopDagProcess(dagGuid));

        // A copy gets a new guid but keeps the name.
        String copy = ok(client.copyDagTask(first));
        assertNotEquals(first, copy);
        DagTaskVO copied = ok(client.findDagTask(copy));
        assertEquals("抽取", copied.getTaskName());
        copied.setTaskName("抽取2");
        ok(client.updateDagTask(copied));
        assertEquals("抽取2", ok(client.findDagTask(copy)).getTaskName());

        DagEdgeVO edge = ok(client.findDagEdge(edgeGuid));
        edge.setExpression(1);
        ok(client.updateDagEdge(edge));
        // The edge's expression is stored and read back.
        assertEquals(1, ok(client.findDagEdge(edgeGuid)).getExpression());
        // removing a task removes its edges
        ok(client.removeDagTask(second));
        assertFalse(client.findDagEdge(edgeGuid).success());
        // a task or edge needs its process and tasks
        DagTaskVO orphan = task("无流程");
        orphan.setDagGuid("none");
        // A task for an unknown process is refused.
        assertFalse(client.addDagTask(orphan).success());
        edge.setDagEdgeGuid(null);
        // With its guid cleared, the edge is a new add, and it fails because its end task was
        // removed.
        assertFalse(client.addDagEdge(edge).success());

        ok(client.removeProcess(dagGuid));
        assertFalse(client.findProcess(dagGuid).success());
        // Removing the process also removes its tasks.
        assertFalse(client.findDagTask(first).success());
    }

    @Test
    void charts() {
        String design = ok(client.getDagChartDesign(dagGuid));
        Map<?, ?> chart = chart(design);
        // The generated design lists both tasks as nodes and names the task and edge guids.
        assertEquals(2, ((List<?>) chart.get("nodes")).size());
        assertTrue(design.contains(first) && design.contains(edgeGuid));
        ok(client.saveDagChartDesign(dagGuid, "{\"saved\":1}"));
        // A saved design replaces the generated one and is returned verbatim.
        assertEquals("{\"saved\":1}", ok(client.getDagChartDesign(dagGuid)));

        String version = ok(client.refreshProcess(dagGuid));
        String versionChart = ok(client.getDagChartVersion(version));
        // A version made by refreshProcess keeps the design's task and edge guids in its chart.
        assertTrue(versionChart.contains(first) && versionChart.contains(edgeGuid));
        String instance = ok(client.createDailyProcess(dagGuid, null, "2026-12-01"));
        String instanceChart = ok(client.getDagChartInstance(instance));
        // A daily instance made for a given date starts with its tasks in PRETRIGGER.
        assertTrue(instanceChart.contains("\"status\":" + DagStatus.PRETRIGGER.getStatus()));
        assertFalse(client.getDagChartVersion("none").success());
    }

    @Test
    void operations() {
        String instanceGuid = ok(client.triggerDagProcess(dagGuid, "runParam"));
        // Triggering the process sends one run call per task, two here.
        assertEquals(2, executorCalls.size());
        // substring(4) cuts the 4-character "run " prefix, which leaves the TriggerParam JSON.
        TriggerParam sent = JacksonUtil.readValue(executorCalls.get(0).substring(4), TriggerParam.class);
        assertEquals(first, sent.getJobGuid());
        assertEquals("handler", sent.getExecutorHandler());
        assertEquals(instanceGuid, sent.getDagInstanceGuid());
        assertEquals("runParam", sent.getDagProcessParams());
        List<DagTaskInstanceVO> tasks = ok(client.findDagTaskInstances(first, instanceGuid));
        DagTaskInstanceVO task = tasks.get(0);
        // The task instance and log id match what the executor was sent.
        assertEquals(sent.getDagTaskInstanceGuid(), task.getDagTaskInstanceGuid());
        assertEquals(sent.getLogId(), task.getLogId());
        assertEquals(DagStatus.RUNNING.getStatus(), ok(client.findDagProcessInstance(instanceGuid)).getStatus());

        ok(client.killDagTask(task.getLogId()));
        // The third recorded call is the kill, posted with the job id of the run.
        assertTrue(executorCalls.get(2).startsWith("kill {\"jobId\":" + sent.getJobId()));
        // The log line comes from the log route, built from the logId in the request.
        assertEquals("line of " + task.getLogId(), ok(client.executorTaskCat(task.getDagTaskInstanceGuid(), 1)).getLogContent());

        // the run's status follows its tasks' callbacks
        callback(task.getLogId(), 500);
        assertEquals(DagStatus.RUNNING.getStatus(), ok(client.findDagProcessInstance(instanceGuid)).getStatus());
        // A 200 from the second task after the first task's 500 ends the run as FAIL.
        callback(ok(client.findDagTaskInstances(second, instanceGuid)).get(0).getLogId(), 200);
        assertEquals(DagStatus.FAIL.getStatus(), ok(client.findDagProcessInstance(instanceGuid)).getStatus());
        // the pages activate by task guid
        String again = ok(client.activateDagTask(first, instanceGuid, true, null));
        assertEquals(DagStatus.RUNNING.getStatus(), ok(client.findDagProcessInstance(instanceGuid)).getStatus());
        // Lookup by task version guid returns the original instance and, at index 1, the manual
        // one.
        List<DagTaskInstanceVO> both = ok(client.findDagTaskInstances(task.getDagTaskVersionGuid(), instanceGuid));
        assertEquals(again, both.get(1).getDagTaskInstanceGuid());
        assertEquals("DAG_MANUAL", both.get(1).getTriggerType());
        callback(both.get(1).getLogId(), 200);
        DagInstanceVO run = ok(client.findDagProcessInstance(instanceGuid));
        assertEquals(DagStatus.SUCCESS.getStatus(), run.getStatus());
        // A successful run records its end time.
        assertTrue(run.getEndTime() != null);

        // a task alone, outside any run; no executor for a task is a trigger failure
        ok(client.triggerDagTask(second, "x"));
        // The single-task trigger passes its parameter as executorParams.
        assertTrue(executorCalls.get(executorCalls.size() - 1).contains("\"executorParams\":\"x\""));
        DagTaskVO unrouted = ok(client.findDagTask(second));
        unrouted.setExecutorRouteStrategy("FIRST");
        ok(client.updateDagTask(unrouted));
        // With FIRST and no executor registered, the trigger still returns an instance guid.
        String failed = ok(client.triggerDagTask(second, null));
        // Filtering on that guid with status 4 finds exactly one instance.
        assertEquals(1, ok(client.pageTaskInstanceList(0, 10, null, failed, null, null, null, null, 4, null, null)).getRecordsFiltered());
    }

    @Test
    void versionsAndInstances() {
        ok(client.refreshProcess(dagGuid));
        String instanceGuid = ok(client.triggerDagProcess(dagGuid, null, null, null));
        // A refresh after the trigger makes a second version.
        ok(client.refreshProcess(dagGuid));
        List<DagVersionVO> versions = ok(client.pageProcessVersionList(0, 10, dagGuid, null, 0, null, null, null)).getData();
        assertEquals(2, versions.size());
        // newest first; the run used the older version
        assertEquals(ok(client.findDagProcessInstance(instanceGuid)).getDagVersionGuid(), versions.get(1).getDagVersionGuid());

        DagTaskInstanceVO task = ok(client.findDagTaskInstances(first, instanceGuid)).get(0);
        assertEquals(first, ok(client.findDagTaskVersion(task.getDagTaskVersionGuid())).getDagTaskGuid());
        assertEquals(task.getDagTaskInstanceGuid(), ok(client.findDagTaskInstance(task.getLogId())).getDagTaskInstanceGuid());
        // One instance of the process, and two task instances within it, match these filters.
        assertEquals(1, ok(client.pageProcessInstanceList(0, 10, dagGuid, 3, null, null)).getRecordsFiltered());
        assertEquals(2, ok(client.pageTaskInstanceList(0, 10, null, "", "", instanceGuid, "", "", 3, null, null)).getRecordsFiltered());

        Map<?, ?> chart = chart(ok(client.getDagChartInstance(instanceGuid)));
        // The first link of the instance chart gives the edge's version guid.
        String edgeVersion = (String) ((Map<?, ?>) ((List<?>) chart.get("links")).get(0)).get("dagEdgeVersionGuid");
        assertEquals(edgeGuid, ok(client.findDagEdgeVersion(edgeVersion)).getDagEdgeGuid());
        // The edge stays RUNNING until its start task reports 200, then turns SUCCESS.
        assertEquals(DagStatus.RUNNING.getStatus(), ok(client.findDagEdgeInstance(edgeVersion, instanceGuid)).getEdgeStatus());
        callback(task.getLogId(), 200);
        assertEquals(DagStatus.SUCCESS.getStatus(), ok(client.findDagEdgeInstance(edgeVersion, instanceGuid)).getEdgeStatus());
    }

    @Test
    void sdkUtilMovesJobsAndTasks() {
        JobGroupVO group = new JobGroupVO();
        group.setAppName("group");
        // The task's group name, group, is seeded as a job group for the new job.
        stub.getStore().groups.put("group", group);
        // The task becomes a job with this cron expression, taking the task's name as its
        // description and the process's author.
        String jobGuid = ok(SdkUtil.copyJobFromDagTaskAndRemoveDagTask(client, first, "0 0 1 * * ?"));
        JobInfoVO job = ok(client.findJob(jobGuid));
        assertEquals("抽取", job.getJobDesc());
        assertEquals("负责人", job.getAuthor());
        assertFalse(client.findDagTask(first).success());

        // the task is added before the job is removed: a failed add keeps the job
        assertFalse(SdkUtil.copyDagTaskFromJobAndRemoveJob(client, jobGuid, "none").success());
        // Moving into the real process keeps the name and links the task to dagGuid, and the job
        // is then removed.
        String taskGuid = ok(SdkUtil.copyDagTaskFromJobAndRemoveJob(client, jobGuid, dagGuid));
        DagTaskVO task = ok(client.findDagTask(taskGuid));
        assertEquals("抽取", task.getTaskName());
        assertEquals(dagGuid, task.getDagGuid());
        assertFalse(client.findJob(jobGuid).success());
    }

    /**
     * Tasks point at the server's own /executor/ routes, so run, kill and log calls are recorded.
     */
    private DagTaskVO task(String name) {
        DagTaskVO task = new DagTaskVO();
        task.setDagGuid(dagGuid);
        task.setTaskName(name);
        task.setGroupName("group");
        task.setExecutorHandler("handler");
        task.setExecutorRouteStrategy("STATIC");
        task.setStaticExecutorAddress(stub.getBaseUrl() + "/executor/");
        return task;
    }

    /**
     * Posts a one-element callback list with the token, as an executor would, and requires a 200
     * answer.
     */
    private void callback(long logId, int handleCode) {
        HandleCallbackParam param = new HandleCallbackParam();
        param.setLogId(logId);
        param.setHandleCode(handleCode);
        ok(RemotingUtil.doPost(stub.getBaseUrl() + "/api/callback", "token",
                JacksonUtil.writeValueAsString(Collections.singletonList(param)), 3, 7));
    }

    private static Map<String, Object> chart(String json) {
        return JacksonUtil.readValue(json, new TypeReference<Map<String, Object>>() {});
    }

    /**
     * Fails with the server's message when the code is not 200; otherwise returns the content.
     */
    private static <T> T ok(ReturnT<T> rtn) {
        assertEquals(200, rtn.getCode(), rtn.getMsg());
        return rtn.getContent();
    }
}
