/*
 * Drives the DAG page actions through PageTestSupport. Each page call names an action, optionally
 * a method and its arguments, plus "-p" request parameters and "-s" submitted values; results are
 * read with prop, param, msg, rows and rowCount. The tests cover four areas: a DAG's add, load,
 * update, list, start, stop and delete; editing its graph through the designer, task, edge and
 * version pages; triggering a run and reading its instances, messages and logs; and triggering a
 * single task and then killing it. addDag, addTask, awaitTask and stub come from the support
 * class.
 */
package com.quaralia.job.example.page;

import static com.quaralia.job.example.executor.StandInWithExecutor.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.core.grammar.Record;
import com.quaralia.job.common.enums.GlueTypeEnum;
import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.vo.DagTaskInstanceVO;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DagPagesTest extends PageTestSupport {

    @Test
    void dagIsAddedLoadedUpdatedListedStartedStoppedAndRemoved() throws Exception {
        // A fresh add page, with no dagGuid, fills author with "admin".
        assertEquals("admin", ((Record) prop(page("EpointJobDagAddAction"), "dataBean")).get("author"));
        String dagGuid = addDag("flow");
        // Passing dagGuid loads the existing DAG instead of a blank one.
        assertEquals("flow", ((Record) prop(page("EpointJobDagAddAction", "-p", "dagGuid=" + dagGuid), "dataBean")).get("dagName"));
        assertEquals("更新成功", msg(page("EpointJobDagAddAction", "update", "-p", "dagGuid=" + dagGuid, "-s", "dataBean.author=someone")));
        // Filtering by the author just updated finds exactly this DAG.
        Map<String, Object> list = page("EpointJobDagListAction", "getDataGridData", "-s", "author=someone");
        assertEquals(dagGuid, rows(list).get(0).get("dagGuid"));
        assertEquals(1, rowCount(list));
        assertEquals("成功启动dag流程", msg(page("EpointJobDagListAction", "startProcess", dagGuid)));
        // triggerStatus=1 lists only started DAGs; after startProcess this one is among them.
        assertEquals(1, rows(page("EpointJobDagListAction", "getDataGridData", "-s", "author=someone", "-s", "triggerStatus=1")).size());
        assertEquals("成功停止dag流程", msg(page("EpointJobDagListAction", "stopProcess", dagGuid)));
        // For the cron "0 30 1 * * ?", firing daily at 01:30, the message ends with
        // "01:30:00<br/>".
        assertTrue(msg(page("EpointJobDagListAction", "nextTriggerTime", "0 30 1 * * ?")).endsWith("01:30:00<br/>"));
        assertEquals("成功删除", msg(page("EpointJobDagListAction", "del", dagGuid)));
        assertTrue(rows(page("EpointJobDagListAction", "getDataGridData", "-s", "author=someone")).isEmpty());
    }

    @Test
    void designerEdgeAndTaskPagesEditTheGraph() throws Exception {
        String dagGuid = addDag("graph");
        // type=shell gives a fresh task the FIRST route and the sample shell source.
        Map<String, Object> fresh = page("EpointJobDagTaskAddAction", "-p", "dagGuid=" + dagGuid, "-p", "type=shell");
        assertEquals("FIRST", ((Record) prop(fresh, "dataBean")).get("executorRouteStrategy"));
        assertEquals(GlueTypeEnum.SHELLCODE, param(fresh, "defaultGlueSource"));
        String first = addTask(dagGuid, "first");
        String second = addTask(dagGuid, "second");
        // Saving with taskGuid edits that task; the answer echoes its guid and new name.
        Map<String, Object> edit = page("EpointJobDagTaskAddAction", "save", "-p", "dagGuid=" + dagGuid, "-p", "taskGuid=" + second,
                "-s", "dataBean.taskName=renamed");
        assertEquals(second, param(edit, "taskGuid"));
        assertEquals("renamed", param(edit, "taskName"));

        // addEdge takes the start and end task guids, here first to second, and answers the new
        // edge's guid.
        Map<String, Object> edge = page("EpointJobDagDesignerAction", "addEdge", first, second, "-p", "dagGuid=" + dagGuid);
        String edgeGuid = (String) param(edge, "edgeGuid");
        // expressionStr is sent as the text "1" and loads back as the number 1, as the next check
        // shows.
        assertEquals("保存成功", msg(page("EpointJobDagEdgeAction", "save", "-p", "linkGuid=" + edgeGuid, "-s", "dataBean.expressionStr=1",
                "-s", "dataBean.expressionRightData=ok")));
        assertEquals(1, ((Record) prop(page("EpointJobDagEdgeAction", "-p", "linkGuid=" + edgeGuid), "dataBean")).get("expressionStr"));

        // A copy keeps the source task's name "first" and gets a new guid.
        Map<String, Object> copy = page("EpointJobDagDesignerAction", "copyTask", first, "-p", "dagGuid=" + dagGuid);
        assertEquals("first", param(copy, "newDagTaskName"));
        String chart = (String) param(page("EpointJobDagDesignerAction", "init", "-p", "dagGuid=" + dagGuid), "initJson");
        assertTrue(chart.contains(edgeGuid) && chart.contains((String) param(copy, "newDagTaskGuid")), chart);
        // The saved designer JSON is kept verbatim: the next init returns exactly
        // "{\"saved\":true}".
        assertEquals(true, param(page("EpointJobDagDesignerAction", "save", "{\"saved\":true}", "-p", "dagGuid=" + dagGuid), "status"));
        assertEquals("{\"saved\":true}", param(page("EpointJobDagDesignerAction", "init", "-p", "dagGuid=" + dagGuid), "initJson"));
        assertEquals(true, param(page("EpointJobDagDesignerAction", "deleteEdge", edgeGuid, "-p", "dagGuid=" + dagGuid), "status"));
        assertEquals(true, param(page("EpointJobDagDesignerAction", "deleteTask", second, "-p", "dagGuid=" + dagGuid), "status"));
        assertEquals(true, param(page("EpointJobDagDesignerAction", "refreshProcess", "-p", "dagGuid=" + dagGuid), "status"));

        Map<String, Object> versions = page("EpointJobDagVersionListAction", "getDataGridData", "-p", "dagGuid=" + dagGuid);
        // After these edits the version list holds two rows.
        assertEquals(2, rowCount(versions));
        String versionChart = (String) param(page("EpointJobDagVersionDesignerAction", "init", "-p",
                "dagVersionGuid=" + rows(versions).get(0).get("dagVersionGuid")), "initJson");
        // Row 0's chart holds the first task but not the second, which was deleted before the
        // refresh.
        assertTrue(versionChart.contains(first) && !versionChart.contains(second), versionChart);
    }

    @Test
    void dagRunIsTriggeredAndItsRunsTasksMessagesAndLogsShow() throws Exception {
        String dagGuid = addDag("run");
        String task = addTask(dagGuid, "step");
        // The trigger page shows the DAG's stored parameter, "dag-param".
        assertEquals("dag-param", param(page("EpointJobDagTriggerAction", "-p", "dagGuid=" + dagGuid), "executorParam"));
        assertEquals("成功执行", msg(page("EpointJobDagTriggerAction", "triggerDag", "-p", "dagGuid=" + dagGuid,
                "-s", "executorParam=run-param", "-s", "categoryField=c1", "-s", "dailyDagDate=2026-01-02 00:00:00")));
        // Waits for the step's task instance to succeed; its dag instance guid identifies this run
        // for the pages below.
        DagTaskInstanceVO done = awaitTask(task, HandleCode.EXECUTE_SUCCESS);
        String instance = done.getDagInstanceGuid();

        // status=1 filters the DAG's run log; the row can appear after the task has succeeded, so
        // it is polled.
        await(() -> rowCount(page("EpointJobDagLogListAction", "getDataGridData", "-p", "dagGuid=" + dagGuid, "-s", "status=1")) == 1);
        assertTrue(((String) param(page("EpointJobDagShowAction", "init", "-p", "dagInstanceGuid=" + instance), "initJson")).contains(task));
        assertTrue(((String) param(page("EpointJobDagTaskInstanceAction", "-p", "taskGuid=" + task, "-p", "dagInstanceGuid=" + instance),
                "showLog")).contains(done.getDagTaskInstanceGuid()));
        String logId = String.valueOf(done.getLogId());
        Map<String, Object> taskLogs = page("EpointJobDagTaskLogListAction", "getDataGridData", "-p", "dagInstanceGuid=" + instance);
        assertEquals(done.getLogId(), rows(taskLogs).get(0).get("logId"));
        // msgType=0 selects the run's result message, which reports success.
        assertTrue(((String) param(page("EpointJobMsgAction", "-p", "dagTaskLogId=" + logId, "-p", "msgType=0"), "jobMsg")).contains("成功"));
        assertTrue(((String) prop(page("EpointJobHandlerDatailAction", "-p", "dagTaskLogId=" + logId), "logContent")).contains("demoJobHandler 执行"));

        // Activating the task with "1" in the same run adds a second task instance to that run,
        // awaited below by count.
        assertEquals("激活成功", msg(page("EpointJobDagShowAction", "activeTask", task, "1", "-p", "dagInstanceGuid=" + instance)));
        await(() -> stub.getStore().dagTaskInstances.values().stream().filter(t -> instance.equals(t.getDagInstanceGuid())).count() == 2);
        // Clearing with type 8 removes every task instance of this task from the store.
        assertEquals("日志清理成功！", msg(page("EpointJobDagTaskLogListAction", "clearLog", "-p", "dagTaskGuid=" + task, "-s", "clearLogType=8")));
        assertFalse(stub.getStore().dagTaskInstances.values().stream().anyMatch(t -> task.equals(t.getDagTaskGuid())));
    }

    @Test
    void dagTaskIsTriggeredOnceAndKilled() throws Exception {
        String dagGuid = addDag("once");
        // The extra values turn the task into a 30 second sleeping shell script with parameter p.
        String task = addTask(dagGuid, "sleeper", "dataBean.glueType=SHELL", "dataBean.glueSource=exec sleep 30", "dataBean.executorParam=p");
        // type=2 makes guid refer to a DAG task; the trigger page shows that task's parameter.
        assertEquals("p", prop(page("EpointJobTriggerAction", "-p", "type=2", "-p", "guid=" + task), "executorParam"));
        assertEquals("success", param(page("EpointJobTriggerAction", "triggerTask", "-p", "type=2", "-p", "guid=" + task), "success"));
        // EXECUTE_INIT means triggered but not yet called back, so the script is still running
        // when it is killed.
        DagTaskInstanceVO running = awaitTask(task, HandleCode.EXECUTE_INIT);
        assertEquals("手动终止成功！", msg(page("EpointJobDagTaskLogListAction", "logKill", String.valueOf(running.getLogId()))));
        // Once the kill is called back, the handle code leaves EXECUTE_INIT.
        await(() -> stub.getStore().dagTaskInstances.get(running.getDagTaskInstanceGuid()).getHandleCode() != HandleCode.EXECUTE_INIT);
    }
}
