/*
 * Tests of the statistics pages on the shared setup of PageTestSupport. The first test runs a job
 * and a DAG task, then retries their log instances through the statistics list, choosing job or
 * DAG task by a type argument. The refresh test checks the default start time. The last test
 * starts StatisticServer on Tomcat and reads its JSON answers over HTTP with get.
 */
package com.quaralia.job.example.page;

import static com.quaralia.job.example.executor.StandInWithExecutor.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobStatisLogInstanceVO;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;

class StatisticsPagesTest extends PageTestSupport {

    @Test
    void logInstancesAreListedAndRetriedAsJobOrDagTask() throws Exception {
        String job = addJob("counted");
        page("EpointJobListAction", "trigger", job);
        String dagGuid = addDag("counted-dag");
        String task = addTask(dagGuid, "counted-task");
        page("EpointJobDagTriggerAction", "triggerDag", "-p", "dagGuid=" + dagGuid);
        DagTaskInstanceVO ran = awaitTask(task, HandleCode.EXECUTE_SUCCESS);
        await(() -> stub.getStore().logs.values().stream().anyMatch(l -> job.equals(l.getJobGuid()) && l.getHandleCode() == HandleCode.EXECUTE_SUCCESS));

        // Rows here are JobStatisLogInstanceVO, not Records, so the id is read with its own cast
        // instead of rows().
        Map<String, Object> grid = page("EpointJobStatisLogInstanceAction", "getDataGridData", "-p", "jobGuid=" + job, "-s", "logStatus=1");
        String logId = String.valueOf(((JobStatisLogInstanceVO) ((List<?>) ((Map<?, ?>) grid.get("result")).get("data")).get(0)).getLogId());
        assertEquals(1, rowCount(grid));
        // Type "0" retries a job log, which adds a second log of the job.
        assertEquals("手动重试成功！", msg(page("EpointJobStatisLogInstanceAction", "retry", logId, "0")));
        assertEquals(2, stub.getStore().logs.values().stream().filter(l -> job.equals(l.getJobGuid())).count());
        // Type "2" retries the DAG task instance by its log id, which adds a second instance of
        // the task.
        assertEquals("手动重试成功！", msg(page("EpointJobStatisLogInstanceAction", "retry", String.valueOf(ran.getLogId()), "2")));
        assertEquals(2, stub.getStore().dagTaskInstances.values().stream().filter(t -> task.equals(t.getDagTaskGuid())).count());
        // A job log id under type "1" is refused as the wrong task type.
        assertEquals("手动重试失败，错误信息：错误的任务类型", msg(page("EpointJobStatisLogInstanceAction", "retry", logId, "1")));
        // Under type "2", log id 1 matches no task instance, and the message names the id.
        assertEquals("手动重试失败，错误信息：任务实例不存在：1", msg(page("EpointJobStatisLogInstanceAction", "retry", "1", "2")));
    }

    @Test
    void refreshStartsFiveMinutesBackAndIsSent() {
        String startTime = (String) prop(page("EpointJobRefreshLogInstanceAction"), "startTime");
        long back = System.currentTimeMillis() - EpointDateUtil.convertString2Date(startTime).getTime();
        // A start time about five minutes back passes, with a minute of slack either side; the
        // time itself is the failure message.
        assertTrue(back > 4 * 60000 && back <= 6 * 60000, startTime);
        // A null message means the refresh was accepted.
        assertNull(msg(page("EpointJobRefreshLogInstanceAction", "refreshLogInstance", "-s", "startTime=" + startTime)));
    }

    @Test
    void statisticIsServedByTomcat() throws Exception {
        String job = addJob("charted");
        page("EpointJobListAction", "trigger", job);
        // Port 0 lets the system pick a free port, read back from the connector.
        Tomcat tomcat = StatisticServer.start(0);
        try {
            String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/statistic/";
            // The count covers every log in the shared store, from all tests so far. The body is
            // fetched again only as the failure message.
            assertTrue(get(base + "init").contains("\"logCount\":" + stub.getStore().logs.size()), get(base + "init"));
            assertTrue(get(base + "getLineChartData?groupName=app").contains("\"day\":\"" + DateUtil.formatDate(new Date()) + "\""));
            // A group with no logs gives an empty JSON array.
            assertEquals("[]", get(base + "getLineChartData?groupName=none"));
        }
        finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\\A" delimiter makes the whole body one token; an empty body gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
