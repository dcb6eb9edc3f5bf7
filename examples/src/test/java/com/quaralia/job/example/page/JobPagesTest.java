/*
 * End-to-end tests of the job management pages, driven through page(...) with an action name, an
 * optional method and its arguments. Each test checks the callback params, properties or grid
 * result that come back, and often the scheduler's store reached through stub. All tests share the
 * one scheduler, H2 database and executor "app" that PageTestSupport starts. For that reason jobs
 * get random guids, lookups filter by guid, and row counts are asserted only under filters that
 * match this test's own data. Runs finish on the executor asynchronously, so their logs are waited
 * for with await before they are read.
 */
package com.quaralia.job.example.page;

import static com.quaralia.job.example.executor.StandInWithExecutor.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.vo.JobLogVO;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Test order is not fixed and the store outlives each test, so no test may rely on another test's
 * jobs or logs being present or absent.
 */
class JobPagesTest extends PageTestSupport {

    @Test
    void settingsAreSavedShownAndReadByThePages() throws Exception {
        // startOnce saved stub.getBaseUrl() as the scheduler address, so the config page must show
        // it back on load.
        assertEquals(stub.getBaseUrl(), prop(page("EpointJobManagerConfigAction"), "schedulerAddress"));
        // A token the scheduler does not accept does not fail the save; the failure shows on the
        // next page that calls the scheduler, as the message ending in the token error.
        saveSettings("wrong", "");
        assertTrue(msg(page("EpointJobListAction", "getDataGridData")).endsWith("访问令牌错误"));
        // A read timeout that is not a number is kept too, and the list page reports it through
        // its "refused" property instead of loading.
        saveSettings(TOKEN, "x");
        assertTrue(((String) page("EpointJobListAction").get("refused")).startsWith("请检查任务调度参数配置"));
        // This restores the settings startOnce saved. Without it, every later test in the run
        // would talk to the scheduler with a bad token or timeout.
        saveSettings(TOKEN, "");
        // A null message means the grid loaded without an error.
        assertNull(msg(page("EpointJobListAction", "getDataGridData")));
    }

    @Test
    void executorsAreAddedEditedListedAndRemoved() throws Exception {
        // Address type 1 with an explicit address list adds the executor without any registration
        // from a running executor.
        assertEquals("success", param(page("EpointJobExecutorAddAction", "add", "-s", "dataBean.appName=manual",
                "-s", "dataBean.title=手动", "-s", "dataBean.addressType=1", "-s", "dataBean.addressList=http://127.0.0.1:1/"), "success"));
        // The update passes only the new title, and the executor is picked by the appName request
        // parameter.
        Map<String, Object> edit = page("EpointJobExecutorAddAction", "update", "-p", "appName=manual", "-s", "dataBean.title=改名");
        // For this executor, added with address type 1, the edit page reports that its address
        // list may be edited.
        assertEquals(true, param(edit, "iseditaddresslist"));
        assertEquals("修改成功", msg(edit));
        Map<String, Object> list = page("EpointJobExecutorListAction", "getDataGridData", "-s", "title=改名");
        assertEquals("manual", rows(list).get(0).get("appName"));
        assertEquals(1, rowCount(list));
        // The executor to delete is passed as a plain argument, its appName.
        assertEquals("成功删除执行器", msg(page("EpointJobExecutorListAction", "del", "manual")));
        // The delete must reach the scheduler's own store, not just the page's answer.
        assertFalse(stub.getStore().groups.containsKey("manual"));
    }

    @Test
    void jobIsAddedThenLoadedWithItsChildNamesAndUpdated() throws Exception {
        // With quaralia.user.displayName unset, UserSession gives "admin", and the add page uses
        // it as the default author.
        assertEquals("admin", ((Record) prop(page("EpointJobAddAction"), "dataBean")).get("author"));
        String child = addJob("child");
        // Later bindings override the defaults addJob sets, so this job's handler is "gone", which
        // the app executor does not provide.
        String parent = addJob("parent", "dataBean.childJobId=" + child, "dataBean.executorHandler=gone");
        Map<String, Object> loaded = page("EpointJobAddAction", "getJobHandlerList", "-p", "jobGuid=" + parent);
        // The stored child guid is turned back into the child's description for display.
        assertEquals("child", param(loaded, "childJobNameStr"));
        String orphan = addJob("orphan", "dataBean.childJobId=gone");
        // A child id that matches no job yields an empty name string rather than an error.
        assertEquals("", param(page("EpointJobAddAction", "-p", "jobGuid=" + orphan), "childJobNameStr"));
        assertEquals("parent", ((Record) prop(loaded, "dataBean")).get("jobDesc"));
        List<?> handlers = (List<?>) loaded.get("result");
        // The handler list ends with the job's own handler "gone", even though the executor offers
        // no such handler.
        assertEquals("gone", ((SelectItem) handlers.get(handlers.size() - 1)).getValue());
        // The job to update is picked by the jobGuid request parameter; the binding changes only
        // its description.
        assertEquals("修改成功", msg(page("EpointJobAddAction", "update", "-p", "jobGuid=" + parent, "-s", "dataBean.jobDesc=renamed")));
        assertEquals("renamed", stub.getStore().jobs.get(parent).getJobDesc());
    }

    @Test
    void jobListFiltersStartsWithTheHandlerCheckStopsTriggersAndDeletes() throws Exception {
        String builtIn = addJob("builtin", "dataBean.author=F9内置", "dataBean.executorHandler=missing");
        String plain = addJob("plain", "dataBean.executorParam=p1");
        // Jobs from other tests carry the default author, so this filter matches the built-in job
        // alone.
        Map<String, Object> list = page("EpointJobListAction", "getDataGridData", "-s", "author=F9内置");
        assertEquals(builtIn, rows(list).get(0).get("jobGuid"));
        assertEquals(1, rowCount(list));
        String spaced = addJob("daily report");
        // A value with a space stays one binding, so the filter matches the whole description.
        assertEquals(spaced, rows(page("EpointJobListAction", "getDataGridData", "-s", "jobDesc=daily report")).get(0).get("jobGuid"));
        // Starting checks that the handler exists on executor "app". "missing" does not, so the
        // start is refused with the handler named in the message.
        assertEquals("执行器app中找不到Jobhandler：missing", msg(page("EpointJobListAction", "startJob", builtIn)));
        assertEquals("成功启动任务", msg(page("EpointJobListAction", "startJob", plain)));
        // After a start the job's trigger status in the scheduler is 1.
        assertEquals(1, stub.getStore().jobs.get(plain).getTriggerStatus());
        assertEquals("成功停止任务", msg(page("EpointJobListAction", "stopJob", plain)));
        assertEquals("成功执行", msg(page("EpointJobListAction", "trigger", plain)));
        // A manual trigger with no parameter given runs with the job's stored executorParam, here
        // "p1".
        assertTrue(stub.getStore().logs.values().stream().anyMatch(log -> plain.equals(log.getJobGuid()) && "p1".equals(log.getExecutorParam())));
        assertEquals("成功删除任务", msg(page("EpointJobListAction", "delJob", builtIn)));
        // The cron "0 0 2 * * ?" fires daily at 02:00:00, and each listed time ends in "<br/>", so
        // the message ends with the last time.
        assertTrue(msg(page("EpointJobListAction", "nextTriggerTime", "0 0 2 * * ?")).endsWith("02:00:00<br/>"));
        assertEquals("Cron格式非法", msg(page("EpointJobListAction", "nextTriggerTime", "nonsense")));
        // Group "app", registered by startOnce, comes first in the group list.
        assertEquals("app", ((SelectItem) ((List<?>) page("EpointJobListAction", "getJobGroupList").get("result")).get(0)).getValue());
    }

    @Test
    void childJobPickerLeavesOutTheJobAndMarksAndSavesTheSelected() throws Exception {
        String self = addJob("pick-self");
        String other = addJob("pick-other");
        // The description filter matches only the job itself, and the picker leaves the job out,
        // so the grid is empty.
        Map<String, Object> grid = page("EpointJobSelectChildJobAction", "getDataGridData", "-p", "jobGuid=" + self,
                "-p", "childJobIds=" + other, "-s", "jobDesc=pick-self");
        assertTrue(rows(grid).isEmpty());
        // The selected guid comes from the whole page of rows (offset 0, size 1000), and the
        // answer holds both the id string and the matching name string.
        Map<String, Object> saved = page("EpointJobSelectChildJobAction", "saveSelected", "-p", "jobGuid=" + self,
                "-p", "childJobIds=" + other, "--page", "0,1000", "--select", other);
        assertEquals(other, param(saved, "childJobIdStr"));
        assertEquals("pick-other", param(saved, "childJobNameStr"));
    }

    @Test
    void jobIsTriggeredOnceWithItsParameterAndItsLogsMessagesAndExecutorLogShow() throws Exception {
        String job = addJob("once", "dataBean.executorParam=stored");
        // With type 0 and the job's guid, the trigger page shows the stored parameter so it can be
        // edited.
        assertEquals("stored", prop(page("EpointJobTriggerAction", "-p", "type=0", "-p", "guid=" + job), "executorParam"));
        // The parameter typed on the page replaces the stored one for this run only.
        assertEquals("成功执行", msg(page("EpointJobTriggerAction", "triggerJob", "-p", "type=0", "-p", "guid=" + job, "-s", "executorParam=given")));
        JobLogVO log = awaitLog(job);
        assertEquals("given", log.getExecutorParam());
        String logId = String.valueOf(log.getLogId());

        Map<String, Object> logs = page("EpointJobLogListAction", "getDataGridData", "-p", "jobGuid=" + job, "-s", "logStatus=1");
        assertEquals(log.getLogId(), rows(logs).get(0).get("logId"));
        assertEquals(1, rowCount(logs));
        // The message page shows the handle message, or a fixed placeholder when the executor left
        // it null.
        assertEquals(log.getHandleMsg() == null ? "暂无信息..." : log.getHandleMsg(),
                param(page("EpointJobMsgAction", "-p", "logId=" + logId), "jobMsg"));
        // With msgType 0 the trigger message is shown, which holds the trigger result.
        assertTrue(((String) param(page("EpointJobMsgAction", "-p", "logId=" + logId, "-p", "msgType=0"), "jobMsg")).contains("触发结果：成功"));
        // The detail page reads the log from the executor, where the demo handler logged the
        // parameter it got.
        assertTrue(((String) prop(page("EpointJobHandlerDatailAction", "-p", "id=" + logId), "logContent")).contains("参数：given"));
        // a source log that no job log and no DAG task instance has
        assertEquals("获取执行器日志信息出现问题: 没有源日志id对应的日志信息", msg(page("EpointJobHandlerDatailAction", "-p", "sourceLog=1")));
        // A sourceLog parameter alone is refused by the message page as a page parameter error.
        assertEquals("页面参数异常", msg(page("EpointJobMsgAction", "-p", "sourceLog=1")));

        // The log to retry is passed as a plain argument. Retry adds a second log rather than
        // rerunning the first, so the test waits for two logs of the job.
        assertEquals("手动重试成功！", msg(page("EpointJobLogListAction", "retry", logId)));
        await(() -> stub.getStore().logs.values().stream().filter(l -> job.equals(l.getJobGuid())).count() == 2);
        // Clear type 8 removes every log of this job, as the next assertion shows.
        assertEquals("日志清理成功！", msg(page("EpointJobLogListAction", "clearLog", "-p", "jobGuid=" + job, "-s", "clearLogType=8")));
        assertFalse(stub.getStore().logs.values().stream().anyMatch(l -> job.equals(l.getJobGuid())));
    }

    @Test
    void runningJobIsKilledFromTheLogList() throws Exception {
        // A shell glue that sleeps 30 seconds keeps the run alive long enough to be killed.
        String job = addJob("sleeper", "dataBean.glueType=SHELL", "dataBean.glueSource=exec sleep 30");
        page("EpointJobListAction", "trigger", job);
        // The log is read right after the trigger without waiting, so the trigger must store it
        // before returning.
        long logId = stub.getStore().logs.values().stream().filter(l -> job.equals(l.getJobGuid())).findFirst().get().getLogId();
        assertEquals("手动终止成功！", msg(page("EpointJobLogListAction", "logKill", String.valueOf(logId))));
        // The kill has taken effect once the log's handle code has left EXECUTE_INIT.
        await(() -> stub.getStore().logs.get(logId).getHandleCode() != HandleCode.EXECUTE_INIT);
    }

    @Test
    void typedStatusCodeMustFallInTheRangeOfTheSelectedFailure() throws Exception {
        // Static routing with a blank address leaves the trigger without an executor, so the log
        // records a trigger code.
        String job = addJob("unrouted", "dataBean.executorRouteStrategy=STATIC", "dataBean.staticExecutorAddress= ");
        page("EpointJobListAction", "trigger", job);
        int code = stub.getStore().logs.values().stream().filter(l -> job.equals(l.getJobGuid())).findFirst().get().getTriggerCode();
        // Each row is the status to pick, the code to type, and the rows expected. The recorded
        // code matches one log under status 4 and none under status 5.
        for (String[] typed : Arrays.asList(new String[] {"4", String.valueOf(code), "1" }, new String[] {"5", String.valueOf(code), "0" })) {
            Map<String, Object> grid = page("EpointJobLogListAction", "getDataGridData", "-p", "jobGuid=" + job,
                    "-s", "logStatus=" + typed[0], "-s", "logStatusInput=" + typed[1]);
            // The row itself is the failure message, so a failing case names its inputs.
            assertEquals(Integer.parseInt(typed[2]), rows(grid).size(), Arrays.toString(typed));
        }
    }

    @Test
    void defenseChecksEveryComponentButTheHandlerPicker() throws Exception {
        // Components are passed as one comma-separated list, ending in a trailing comma.
        Map<?, ?> defense = (Map<?, ?>) page("EpointJobListAction", "--components", "grid,executorHandler,").get("defense");
        assertEquals("epoint_personalized_epoint", defense.get("verdict"));
        // Only "grid" reaches the data source check; "executorHandler" and anything after the
        // trailing comma are not checked.
        assertEquals(Arrays.asList("grid"), defense.get("checked"));
    }

    /**
     * Waits until a successful log of the job exists, then returns the job's first log; with one
     * trigger these are the same log.
     */
    static JobLogVO awaitLog(String job) throws InterruptedException {
        await(() -> stub.getStore().logs.values().stream().anyMatch(l -> job.equals(l.getJobGuid()) && l.getHandleCode() == HandleCode.EXECUTE_SUCCESS));
        return stub.getStore().logs.values().stream().filter(l -> job.equals(l.getJobGuid())).findFirst().get();
    }
}
