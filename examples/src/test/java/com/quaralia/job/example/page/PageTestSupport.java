/*
 * Shared setup and helpers for the page tests. startOnce runs once per JVM: it points CommonDao at
 * an in-memory H2 database, starts the scheduler with executor "app", registers group "app" in its
 * store, and saves the page settings so every page talks to that scheduler with TOKEN. The helpers
 * build the argument arrays PageRequest.run takes and pull callback params, properties and grid
 * results out of the map it returns. addJob, addDag and addTask create data through the pages
 * themselves, each under a random guid.
 */
package com.quaralia.job.example.page;

import static com.quaralia.job.example.executor.StandInWithExecutor.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.example.executor.StandInWithExecutor;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts once for the test run: H2 in memory, the scheduler stand-in, the example executor
 * registered with it as "app", and the settings page's save pointing the pages at the stand-in.
 * Each request then goes through the host's PageRequest.
 */
abstract class PageTestSupport {

    /**
     * The token the scheduler is started with; saving any other token makes the pages fail.
     */
    static final String TOKEN = "page-token";

    static SchedulerStub stub;

    @BeforeAll
    static synchronized void startOnce() throws Exception {
        if (stub != null) {
            return;
        }
        // This must be set before the first CommonDao call. DB_CLOSE_DELAY=-1 keeps the in-memory
        // database alive while CommonDao opens and closes a connection for each statement.
        System.setProperty(CommonDao.JDBC_URL_SETTING, "jdbc:h2:mem:pages;DB_CLOSE_DELAY=-1");
        stub = new StandInWithExecutor("app", TOKEN).stub;
        JobGroupVO group = new JobGroupVO();
        group.setAppName("app");
        stub.getStore().groups.put("app", group);
        // Settings are initialized before the first save, which points the pages at the
        // scheduler's base URL.
        PageRequest.initSettings();
        saveSettings(TOKEN, "");
    }

    static void saveSettings(String token, String readTimeout) {
        assertEquals("success", param(page("EpointJobManagerConfigAction", "save", "-s", "schedulerAddress=" + stub.getBaseUrl(),
                "-s", "token=" + token, "-s", "scheduleReadTimeout=" + readTimeout), "success"));
    }

    /**
     * Checked exceptions from the request are rethrown unchecked so tests need no try blocks.
     */
    static Map<String, Object> page(String... args) {
        try {
            return PageRequest.run(args);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This assumes the page answered with callback params; a missing map fails with a
     * NullPointerException.
     */
    static Object param(Map<String, Object> out, String key) {
        return ((Map<?, ?>) out.get("callbackParams")).get(key);
    }

    static String msg(Map<String, Object> out) {
        return (String) param(out, "msg");
    }

    static Object prop(Map<String, Object> out, String key) {
        return ((Map<?, ?>) out.get("properties")).get(key);
    }

    @SuppressWarnings("unchecked")
    static List<Record> rows(Map<String, Object> out) {
        // Valid only where the grid rows are Records; other row types need their own cast.
        return (List<Record>) ((Map<?, ?>) out.get("result")).get("data");
    }

    static int rowCount(Map<String, Object> out) {
        return (Integer) ((Map<?, ?>) out.get("result")).get("rowCount");
    }

    /**
     * The request with more bindings (key=value) after it.
     */
    static Map<String, Object> page(List<String> args, String... bindings) {
        // Each binding is placed after "-s" at the end, so it comes after the fixed arguments and,
        // as JobPagesTest shows, overrides them.
        List<String> all = new ArrayList<>(args);
        for (String binding : bindings) {
            all.add("-s");
            all.add(binding);
        }
        return page(all.toArray(new String[0]));
    }

    /**
     * Adds a job of "app" through the job page.
     */
    static String addJob(String desc, String... bindings) {
        // A random guid keeps jobs from different tests apart in the shared store.
        String guid = UUID.randomUUID().toString();
        assertEquals("success", param(page(Arrays.asList("EpointJobAddAction", "add", "-s", "dataBean.jobGuid=" + guid, "-s", "dataBean.jobDesc=" + desc,
                "-s", "dataBean.groupName=app", "-s", "dataBean.executorHandler=demoJobHandler", "-s", "dataBean.jobCron=0 0 2 * * ?"), bindings), "success"));
        return guid;
    }

    static String addDag(String name) {
        String dagGuid = UUID.randomUUID().toString();
        assertEquals("success", param(page("EpointJobDagAddAction", "add", "-s", "dataBean.dagGuid=" + dagGuid,
                "-s", "dataBean.dagName=" + name, "-s", "dataBean.executorParam=dag-param"), "success"));
        return dagGuid;
    }

    /**
     * Adds a task of "app" to the DAG through the task page.
     */
    static String addTask(String dagGuid, String name, String... bindings) {
        Map<String, Object> saved = page(Arrays.asList("EpointJobDagTaskAddAction", "save", "-p", "dagGuid=" + dagGuid, "-s", "dataBean.taskName=" + name,
                "-s", "dataBean.groupName=app", "-s", "dataBean.executorHandler=demoJobHandler"), bindings);
        // The save message is the assertion message, so a failed save shows its reason.
        assertEquals(true, param(saved, "status"), msg(saved));
        return (String) param(saved, "taskGuid");
    }

    static DagTaskInstanceVO awaitTask(String dagTaskGuid, int handleCode) throws InterruptedException {
        // Waits for an instance of the task with this handle code and returns the first such
        // instance; retries add more instances of the same task.
        await(() -> stub.getStore().dagTaskInstances.values().stream().anyMatch(t -> dagTaskGuid.equals(t.getDagTaskGuid()) && t.getHandleCode() == handleCode));
        return stub.getStore().dagTaskInstances.values().stream().filter(t -> dagTaskGuid.equals(t.getDagTaskGuid()) && t.getHandleCode() == handleCode).findFirst().get();
    }

}
