/*
 * Part of the scheduler stand-in (see SchedulerStub): DAG definitions, charts, operations, versions and instances (/dag/...).
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.enums.DagStatus;
import com.quaralia.job.common.enums.ExecutorBlockStrategyEnum;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.enums.TriggerTypeEnum;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.DagEdgeInstanceVO;
import com.quaralia.job.common.vo.DagEdgeVO;
import com.quaralia.job.common.vo.DagEdgeVersionVO;
import com.quaralia.job.common.vo.DagInstanceVO;
import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.DagTaskVO;
import com.quaralia.job.common.vo.DagTaskVersionVO;
import com.quaralia.job.common.vo.DagVersionVO;
import com.quaralia.job.common.vo.ReturnT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * Processes with their tasks and edges, the versions that refreshProcess freezes, and the runs
 * (instances) of a version with one task instance per task version. The tasks of a run are all
 * triggered at once on their executors; callbacks update them and the run's status follows.
 */
final class DagRoutes {

    private final StubStore store;

    private final Map<String, DagProcessVO> processes = map();
    private final Map<String, DagTaskVO> tasks = map();
    private final Map<String, DagEdgeVO> edges = map();
    private final Map<String, String> charts = map();
    private final Map<String, DagVersionVO> versions = map();
    private final Map<String, DagTaskVersionVO> taskVersions = map();
    private final Map<String, DagEdgeVersionVO> edgeVersions = map();
    private final Map<String, DagInstanceVO> instances = map();
    private final Map<String, DagEdgeInstanceVO> edgeInstances = map();
    /** The executor each task instance was sent to, by dagTaskInstanceGuid. */
    private final Map<String, String> addresses = map();

    private DagRoutes(StubStore store) {
        this.store = store;
    }

    static void register(SchedulerStub stub) {
        DagRoutes dag = new DagRoutes(stub.getStore());
        stub.getStore().callbackListeners.add(dag::callback);
        // definitions
        stub.route("/dag/definition/addProcess", dag::addProcess);
        stub.route("/dag/definition/updateProcess", r -> update(dag.processes, r.body(DagProcessVO.class), DagProcessVO::getDagGuid));
        stub.route("/dag/definition/removeProcess", dag::removeProcess);
        stub.route("/dag/definition/findProcess", r -> find(dag.processes, r.required("dagGuid")));
        stub.route("/dag/definition/pageProcessList", dag::pageProcesses);
        stub.route("/dag/definition/refreshProcess", r -> dag.refresh(dag.process(r.required("dagGuid"))));
        stub.route("/dag/definition/addTask", dag::addTask);
        stub.route("/dag/definition/copyTask", dag::copyTask);
        stub.route("/dag/definition/updateTask", r -> update(dag.tasks, r.body(DagTaskVO.class), DagTaskVO::getDagTaskGuid));
        stub.route("/dag/definition/removeTask", dag::removeTask);
        stub.route("/dag/definition/findTask", r -> find(dag.tasks, r.required("dagTaskGuid")));
        stub.route("/dag/definition/addEdge", dag::addEdge);
        stub.route("/dag/definition/updateEdge", r -> update(dag.edges, dag.edge(r), DagEdgeVO::getDagEdgeGuid));
        stub.route("/dag/definition/removeEdge", r -> remove(dag.edges, r.required("dagEdgeGuid")));
        stub.route("/dag/definition/findEdge", r -> find(dag.edges, r.required("dagEdgeGuid")));
        // charts
        stub.route("/dag/chart/save", dag::saveChart);
        stub.route("/dag/chart/design", dag::designChart);
        stub.route("/dag/chart/version", r -> dag.versionChart(find(dag.versions, r.required("dagVersionGuid"))));
        stub.route("/dag/chart/instance", r -> dag.instanceChart(find(dag.instances, r.required("dagInstanceGuid"))));
        // operations
        stub.route("/dag/operation/start", r -> dag.triggerStatus(r, 1));
        stub.route("/dag/operation/stop", r -> dag.triggerStatus(r, 0));
        stub.route("/dag/operation/triggerProcess", dag::triggerProcess);
        stub.route("/dag/operation/createDailyProcess", dag::createDailyProcess);
        stub.route("/dag/operation/activateTask", dag::activateTask);
        stub.route("/dag/operation/triggerTask", dag::triggerTask);
        stub.route("/dag/operation/killTask", r -> {
            DagTaskInstanceVO instance = dag.taskInstance(r);
            return dag.store.kill(dag.addresses.get(instance.getDagTaskInstanceGuid()), dag.store.jobId(instance.getDagTaskGuid()));
        });
        // versions
        stub.route("/dag/version/pageProcessList", dag::pageVersions);
        stub.route("/dag/version/findTask", r -> find(dag.taskVersions, r.required("dagTaskVersionGuid")));
        stub.route("/dag/version/findEdge", r -> find(dag.edgeVersions, r.required("dagEdgeVersionGuid")));
        // instances
        stub.route("/dag/instance/findProcess", r -> find(dag.instances, r.required("dagInstanceGuid")));
        stub.route("/dag/instance/pageProcessList", dag::pageInstances);
        stub.route("/dag/instance/findTasks", r -> dag.findTasks(r.required("dagTaskVersionGuid"), r.required("dagInstanceGuid")));
        stub.route("/dag/instance/findTask", dag::taskInstance);
        stub.route("/dag/instance/pageTaskList", dag::pageTaskInstances);
        stub.route("/dag/instance/findEdge", dag::findEdgeInstance);
        stub.route("/dag/instance/executorTaskCat", r -> {
            DagTaskInstanceVO instance = dag.taskInstance(r);
            Integer fromLineNum = r.intParam("fromLineNum");
            return dag.store.log(dag.addresses.get(instance.getDagTaskInstanceGuid()), instance.getTriggerTime() == null ? 0 : instance.getTriggerTime().getTime(),
                    instance.getLogId(), fromLineNum == null ? 1 : fromLineNum, instance.getHandleCode());
        });
    }

    // ---------------------- definitions ----------------------

    private Object addProcess(StubRequest request) {
        DagProcessVO process = request.body(DagProcessVO.class);
        process.setDagGuid(guid(process.getDagGuid()));
        if (processes.putIfAbsent(process.getDagGuid(), process) != null) {
            throw new IllegalArgumentException("流程已存在：" + process.getDagGuid());
        }
        return process.getDagGuid();
    }

    private Object removeProcess(StubRequest request) {
        String dagGuid = remove(processes, request.required("dagGuid"));
        charts.remove(dagGuid);
        for (DagTaskVO task : rows(tasks, t -> dagGuid.equals(t.getDagGuid()))) {
            removeTask(task.getDagTaskGuid());
        }
        return dagGuid;
    }

    private Object pageProcesses(StubRequest request) {
        // the SDK sends triggerStatus for the process's dagTriggerStatus
        String triggerStatus = request.params().remove("triggerStatus");
        if (triggerStatus != null && !"-1".equals(triggerStatus)) {
            request.params().put("dagTriggerStatus", triggerStatus);
        }
        return store.page(rows(processes, p -> true), request);
    }

    private Object addTask(StubRequest request) {
        DagTaskVO task = request.body(DagTaskVO.class);
        process(task.getDagGuid());
        task.setDagTaskGuid(guid(task.getDagTaskGuid()));
        tasks.put(task.getDagTaskGuid(), task);
        return task.getDagTaskGuid();
    }

    private Object copyTask(StubRequest request) {
        DagTaskVO task = copy(find(tasks, request.required("dagTaskGuid")), DagTaskVO.class);
        task.setDagTaskGuid(StubStore.newGuid());
        tasks.put(task.getDagTaskGuid(), task);
        return task.getDagTaskGuid();
    }

    private Object removeTask(StubRequest request) {
        return removeTask(request.required("dagTaskGuid"));
    }

    /** Removes the task and the edges that start or end at it. */
    private String removeTask(String dagTaskGuid) {
        remove(tasks, dagTaskGuid);
        for (DagEdgeVO edge : rows(edges, e -> dagTaskGuid.equals(e.getStartTaskGuid()) || dagTaskGuid.equals(e.getEndTaskGuid()))) {
            edges.remove(edge.getDagEdgeGuid());
        }
        return dagTaskGuid;
    }

    private Object addEdge(StubRequest request) {
        DagEdgeVO edge = edge(request);
        edge.setDagEdgeGuid(guid(edge.getDagEdgeGuid()));
        edges.put(edge.getDagEdgeGuid(), edge);
        return edge.getDagEdgeGuid();
    }

    /** The edge sent, whose process and tasks must exist. */
    private DagEdgeVO edge(StubRequest request) {
        DagEdgeVO edge = request.body(DagEdgeVO.class);
        process(edge.getDagGuid());
        find(tasks, edge.getStartTaskGuid());
        find(tasks, edge.getEndTaskGuid());
        return edge;
    }

    /** The process's current tasks and edges become a new version; answers its guid. */
    private String refresh(DagProcessVO process) {
        DagVersionVO version = new DagVersionVO();
        version.setDagVersionGuid(StubStore.newGuid());
        version.setDagGuid(process.getDagGuid());
        version.setDagType(process.getDagType());
        version.setAddTime(new Date());
        Map<String, String> taskVersionGuids = new LinkedHashMap<>();
        for (DagTaskVO task : rows(tasks, t -> process.getDagGuid().equals(t.getDagGuid()))) {
            DagTaskVersionVO taskVersion = copy(task, DagTaskVersionVO.class);
            taskVersion.setDagVersionGuid(version.getDagVersionGuid());
            taskVersion.setDagTaskVersionGuid(StubStore.newGuid());
            taskVersions.put(taskVersion.getDagTaskVersionGuid(), taskVersion);
            taskVersionGuids.put(task.getDagTaskGuid(), taskVersion.getDagTaskVersionGuid());
        }
        for (DagEdgeVO edge : rows(edges, e -> process.getDagGuid().equals(e.getDagGuid()))) {
            DagEdgeVersionVO edgeVersion = copy(edge, DagEdgeVersionVO.class);
            edgeVersion.setDagVersionGuid(version.getDagVersionGuid());
            edgeVersion.setDagEdgeVersionGuid(StubStore.newGuid());
            edgeVersion.setStartTaskVersionGuid(taskVersionGuids.get(edge.getStartTaskGuid()));
            edgeVersion.setEndTaskVersionGuid(taskVersionGuids.get(edge.getEndTaskGuid()));
            edgeVersions.put(edgeVersion.getDagEdgeVersionGuid(), edgeVersion);
        }
        versions.put(version.getDagVersionGuid(), version);
        return version.getDagVersionGuid();
    }

    // ---------------------- charts ----------------------

    private Object saveChart(StubRequest request) {
        String dagGuid = process(request.required("dagGuid")).getDagGuid();
        if (!StringUtils.hasText(request.body())) {
            throw new IllegalArgumentException("参数chartInfo为空");
        }
        charts.put(dagGuid, request.body());
        return dagGuid;
    }

    private Object designChart(StubRequest request) {
        String dagGuid = process(request.required("dagGuid")).getDagGuid();
        String saved = charts.get(dagGuid);
        if (saved != null) {
            return saved;
        }
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (DagTaskVO task : rows(tasks, t -> dagGuid.equals(t.getDagGuid()))) {
            nodes.add(node(task.getDagTaskGuid(), task.getTaskName(), task.getGroupName()));
        }
        List<Map<String, Object>> links = new ArrayList<>();
        for (DagEdgeVO edge : rows(edges, e -> dagGuid.equals(e.getDagGuid()))) {
            links.add(link(edge.getDagEdgeGuid(), edge.getStartTaskGuid(), edge.getEndTaskGuid()));
        }
        return chart(dagGuid, nodes, links);
    }

    private Object versionChart(DagVersionVO version) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (DagTaskVersionVO taskVersion : taskVersions(version.getDagVersionGuid())) {
            nodes.add(versionNode(taskVersion));
        }
        return chart(version.getDagGuid(), nodes, versionLinks(version.getDagVersionGuid()));
    }

    private Object instanceChart(DagInstanceVO instance) {
        Map<String, DagTaskInstanceVO> latest = latestTasks(instance.getDagInstanceGuid());
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (DagTaskVersionVO taskVersion : taskVersions(instance.getDagVersionGuid())) {
            Map<String, Object> node = versionNode(taskVersion);
            DagTaskInstanceVO task = latest.get(taskVersion.getDagTaskVersionGuid());
            node.put("status", taskStatus(task).getStatus());
            node.put("dagTaskInstanceGuid", task == null ? null : task.getDagTaskInstanceGuid());
            node.put("logId", task == null ? null : task.getLogId());
            nodes.add(node);
        }
        Map<String, Object> chart = chartMap(instance.getDagGuid(), nodes, versionLinks(instance.getDagVersionGuid()));
        chart.put("dagInstanceGuid", instance.getDagInstanceGuid());
        chart.put("status", instance.getStatus());
        return JacksonUtil.writeValueAsString(chart);
    }

    private Map<String, Object> versionNode(DagTaskVersionVO taskVersion) {
        Map<String, Object> node = node(taskVersion.getDagTaskGuid(), taskVersion.getTaskName(), taskVersion.getGroupName());
        node.put("dagTaskVersionGuid", taskVersion.getDagTaskVersionGuid());
        return node;
    }

    private List<Map<String, Object>> versionLinks(String dagVersionGuid) {
        List<Map<String, Object>> links = new ArrayList<>();
        for (DagEdgeVersionVO edge : rows(edgeVersions, e -> dagVersionGuid.equals(e.getDagVersionGuid()))) {
            Map<String, Object> link = link(edge.getDagEdgeGuid(), taskVersions.get(edge.getStartTaskVersionGuid()).getDagTaskGuid(),
                    taskVersions.get(edge.getEndTaskVersionGuid()).getDagTaskGuid());
            link.put("dagEdgeVersionGuid", edge.getDagEdgeVersionGuid());
            links.add(link);
        }
        return links;
    }

    /** A node is a task, by its dagTaskGuid. */
    private static Map<String, Object> node(String dagTaskGuid, String name, String groupName) {
        return fields("id", dagTaskGuid, "name", name, "groupName", groupName);
    }

    /** A link is an edge, by its dagEdgeGuid, from one task to another. */
    private static Map<String, Object> link(String dagEdgeGuid, String from, String to) {
        return fields("id", dagEdgeGuid, "from", from, "to", to);
    }

    /** A JSON object of the given names and values, in order. */
    private static Map<String, Object> fields(Object... namesAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    private static String chart(String dagGuid, List<Map<String, Object>> nodes, List<Map<String, Object>> links) {
        return JacksonUtil.writeValueAsString(chartMap(dagGuid, nodes, links));
    }

    private static Map<String, Object> chartMap(String dagGuid, List<Map<String, Object>> nodes, List<Map<String, Object>> links) {
        return fields("dagGuid", dagGuid, "nodes", nodes, "links", links);
    }

    // ---------------------- operations ----------------------

    private Object triggerStatus(StubRequest request, int status) {
        DagProcessVO process = process(request.required("dagGuid"));
        process.setDagTriggerStatus(status);
        return process.getDagGuid();
    }

    private Object triggerProcess(StubRequest request) {
        Map<String, Object> body = request.bodyMap();
        DagInstanceVO instance = createInstance(String.valueOf(body.get("dagGuid")), (String) body.get("categoryField"),
                (String) body.get("dailyDagDate"), (String) body.get("executorParam"));
        for (DagTaskInstanceVO task : runTasks(instance.getDagInstanceGuid())) {
            trigger(task, taskVersions.get(task.getDagTaskVersionGuid()), instance.getExecutorParam());
        }
        updateStatus(instance);
        return instance.getDagInstanceGuid();
    }

    private Object createDailyProcess(StubRequest request) {
        return createInstance(request.required("dagGuid"), request.param("categoryField"), request.param("dailyDagDate"), null)
                .getDagInstanceGuid();
    }

    /**
     * A run of the process's latest version (refreshed first when it has none), with one task
     * instance, not yet triggered, per task version.
     */
    private DagInstanceVO createInstance(String dagGuid, String categoryField, String dailyDagDate, String executorParam) {
        DagProcessVO process = process(dagGuid);
        List<DagVersionVO> processVersions = rows(versions, v -> dagGuid.equals(v.getDagGuid()));
        String dagVersionGuid = processVersions.isEmpty() ? refresh(process)
                : processVersions.get(processVersions.size() - 1).getDagVersionGuid();
        DagInstanceVO instance = new DagInstanceVO();
        instance.setDagInstanceGuid(StubStore.newGuid());
        instance.setDagGuid(dagGuid);
        instance.setDagVersionGuid(dagVersionGuid);
        instance.setCategoryField(categoryField);
        instance.setDailyDagDate(StringUtils.hasText(dailyDagDate) ? DateUtil.parseDateTime(dailyDagDate.trim() + " 00:00:00") : null);
        instance.setExecutorParam(executorParam);
        instance.setStartTime(new Date());
        for (DagTaskVersionVO taskVersion : taskVersions(dagVersionGuid)) {
            newTaskInstance(taskVersion.getDagTaskGuid(), taskVersion, instance.getDagInstanceGuid(), TriggerTypeEnum.DAG);
        }
        for (DagEdgeVersionVO edgeVersion : rows(edgeVersions, e -> dagVersionGuid.equals(e.getDagVersionGuid()))) {
            DagEdgeInstanceVO edge = copy(edgeVersion, DagEdgeInstanceVO.class);
            edge.setDagEdgeInstanceGuid(StubStore.newGuid());
            edge.setDagInstanceGuid(instance.getDagInstanceGuid());
            edge.setStartTime(instance.getStartTime());
            edgeInstances.put(edge.getDagEdgeInstanceGuid(), edge);
        }
        instances.put(instance.getDagInstanceGuid(), instance);
        updateStatus(instance);
        return instance;
    }

    /** Triggers one task of a run again, as a new task instance; checkFlag gives its trigger type. */
    private Object activateTask(StubRequest request) {
        Map<String, Object> body = request.bodyMap();
        String guid = String.valueOf(body.get("dagTaskVersionGuid"));
        DagInstanceVO instance = find(instances, String.valueOf(body.get("dagInstanceGuid")));
        // the pages pass a task guid where the SDK names a task version guid
        DagTaskVersionVO taskVersion = null;
        for (DagTaskVersionVO candidate : taskVersions(instance.getDagVersionGuid())) {
            if (guid.equals(candidate.getDagTaskVersionGuid()) || guid.equals(candidate.getDagTaskGuid())) {
                taskVersion = candidate;
            }
        }
        if (taskVersion == null) {
            throw new IllegalArgumentException("流程实例中没有该节点：" + guid);
        }
        TriggerTypeEnum type = "1".equals(body.get("checkFlag")) ? TriggerTypeEnum.DAG_MANUAL : TriggerTypeEnum.DAG_MANUAL_NO_CHECK;
        DagTaskInstanceVO task = newTaskInstance(taskVersion.getDagTaskGuid(), taskVersion, instance.getDagInstanceGuid(), type);
        String executorParam = (String) body.get("executorParam");
        if (StringUtils.hasText(executorParam)) {
            task.setExecutorParam(executorParam);
        }
        trigger(task, taskVersion, instance.getExecutorParam());
        updateStatus(instance);
        return task.getDagTaskInstanceGuid();
    }

    /** Triggers one task on its own, outside any run. */
    private Object triggerTask(StubRequest request) {
        Map<String, Object> body = request.bodyMap();
        DagTaskVO definition = find(tasks, String.valueOf(body.get("dagTaskGuid")));
        DagTaskVersionVO task = copy(definition, DagTaskVersionVO.class);
        String executorParam = (String) body.get("executorParam");
        if (StringUtils.hasText(executorParam)) {
            task.setExecutorParam(executorParam);
        }
        DagTaskInstanceVO instance = newTaskInstance(definition.getDagTaskGuid(), task, null, TriggerTypeEnum.MANUAL);
        trigger(instance, task, null);
        return instance.getDagTaskInstanceGuid();
    }

    private DagTaskInstanceVO newTaskInstance(String dagTaskGuid, DagTaskVersionVO task, String dagInstanceGuid, TriggerTypeEnum type) {
        DagTaskInstanceVO instance = new DagTaskInstanceVO();
        instance.setDagTaskInstanceGuid(StubStore.newGuid());
        instance.setDagTaskGuid(dagTaskGuid);
        instance.setDagTaskVersionGuid(task.getDagTaskVersionGuid());
        instance.setDagInstanceGuid(dagInstanceGuid);
        instance.setGroupName(task.getGroupName());
        instance.setLogId(store.nextLogId());
        instance.setTriggerType(type.name());
        instance.setExecutorParam(task.getExecutorParam());
        store.dagTaskInstances.put(instance.getDagTaskInstanceGuid(), instance);
        return instance;
    }

    /** Sends the task instance to its executor's run, as a job trigger is sent. */
    private void trigger(DagTaskInstanceVO instance, DagTaskVersionVO task, String dagProcessParams) {
        instance.setTriggerTime(new Date());
        String address = store.executorAddress(task.getGroupName(), task.getExecutorRouteStrategy(), task.getStaticExecutorAddress());
        if (address != null) {
            addresses.put(instance.getDagTaskInstanceGuid(), address);
        }
        TriggerParam param = store.triggerParam(instance.getDagTaskGuid(), task.getExecutorHandler(),
                instance.getExecutorParam(), task.getGlueType(), task.getGlueSource(),
                ExecutorBlockStrategyEnum.SERIAL_EXECUTION.name(), task.getExecutorTimeout(), instance.getLogId(),
                instance.getTriggerTime().getTime());
        param.setDagTaskInstanceGuid(instance.getDagTaskInstanceGuid());
        param.setDagInstanceGuid(instance.getDagInstanceGuid());
        param.setDagProcessParams(dagProcessParams);
        ReturnT<String> answer = store.run(address, param);
        instance.setTriggerMsg(StubStore.triggerMsg(address, answer));
        instance.setTriggerCode(answer.getCode());
    }

    /** Applies an executor's result to the DAG task instance it names, then to its run. */
    private void callback(HandleCallbackParam param) {
        for (DagTaskInstanceVO task : rows(store.dagTaskInstances, t -> t.getLogId() == param.getLogId())) {
            task.setHandleCode(param.getHandleCode());
            task.setHandleMsg(param.getHandleMsg());
            task.setHandleTime(new Date());
            DagInstanceVO instance = task.getDagInstanceGuid() == null ? null : instances.get(task.getDagInstanceGuid());
            if (instance != null) {
                updateStatus(instance);
            }
        }
    }

    /** A task instance's status; none, or not yet triggered, is PRETRIGGER. */
    private static DagStatus taskStatus(DagTaskInstanceVO task) {
        if (task == null || task.getTriggerCode() == TriggerCode.TRIGGER_INIT) {
            return DagStatus.PRETRIGGER;
        }
        if (task.getTriggerCode() != TriggerCode.TRIGGER_SUCCESS) {
            return DagStatus.TRIGGERFAIL;
        }
        switch (task.getHandleCode()) {
            case 0:
                return DagStatus.RUNNING;
            case 200:
                return DagStatus.SUCCESS;
            case 501:
                return DagStatus.TERMINATED;
            default:
                return DagStatus.FAIL;
        }
    }

    /**
     * A run's status follows the latest instance of each of its tasks: running while one runs or
     * waits after another was triggered, else success when all succeeded, else the first of
     * terminated, trigger failure and failure that one of them shows.
     */
    private void updateStatus(DagInstanceVO instance) {
        List<DagStatus> statuses = new ArrayList<>();
        for (DagTaskInstanceVO task : latestTasks(instance.getDagInstanceGuid()).values()) {
            statuses.add(taskStatus(task));
        }
        DagStatus status = DagStatus.SUCCESS;
        for (DagStatus candidate : new DagStatus[] { DagStatus.TERMINATED, DagStatus.TRIGGERFAIL, DagStatus.FAIL }) {
            if (statuses.contains(candidate)) {
                status = candidate;
                break;
            }
        }
        if (statuses.contains(DagStatus.PRETRIGGER)) {
            status = statuses.stream().allMatch(DagStatus.PRETRIGGER::equals) ? DagStatus.PRETRIGGER : DagStatus.RUNNING;
        }
        if (statuses.contains(DagStatus.RUNNING)) {
            status = DagStatus.RUNNING;
        }
        instance.setStatus(status.getStatus());
        instance.setEndTime(status.getStatus() >= DagStatus.SUCCESS.getStatus() ? new Date() : null);
        instance.setTriggerMsg(status.getTitle());
        DagVersionVO version = versions.get(instance.getDagVersionGuid());
        if (version != null) {
            version.setStatus(status.getStatus());
        }
    }

    // ---------------------- versions and instances ----------------------

    private Object pageVersions(StubRequest request) {
        String dailyDagDate = request.params().remove("dailyDagDate");
        return page(versions, request, DagVersionVO::getStatus, DagVersionVO::getAddTime,
                v -> !StringUtils.hasText(dailyDagDate) || dailyDagDate.equals(DateUtil.formatDate(v.getDailyDagDate())));
    }

    private Object pageInstances(StubRequest request) {
        return page(instances, request, DagInstanceVO::getStatus, DagInstanceVO::getStartTime, i -> true);
    }

    /**
     * Pages rows newest first. status is one of the pages' LogStatus codes (1 success, 2 failed, 3
     * running) over the rows' DagStatus, or an exact code; startTime and endTime bound the row's
     * time.
     */
    private <T> Object page(Map<String, T> map, StubRequest request, ToIntFunction<T> status,
            Function<T, Date> time, Predicate<T> filter) {
        Integer logStatus = intParam(request, "status");
        Date startTime = request.dateParam("startTime");
        Date endTime = request.dateParam("endTime");
        request.params().remove("startTime");
        request.params().remove("endTime");
        List<T> rows = rows(map, row -> filter.test(row) && StubStore.within(time.apply(row), startTime, endTime)
                && (logStatus == null || logStatus == 0 || statusMatches(status.applyAsInt(row), logStatus)));
        Collections.reverse(rows);
        return store.page(rows, request);
    }

    private static boolean statusMatches(int dagStatus, int logStatus) {
        switch (logStatus) {
            case 1:
                return dagStatus == DagStatus.SUCCESS.getStatus();
            case 2:
                return dagStatus > DagStatus.SUCCESS.getStatus();
            case 3:
                return dagStatus >= DagStatus.RUNNING.getStatus() && dagStatus < DagStatus.SUCCESS.getStatus();
            default:
                return dagStatus == logStatus;
        }
    }

    private List<DagTaskInstanceVO> findTasks(String guid, String dagInstanceGuid) {
        find(instances, dagInstanceGuid);
        List<DagTaskInstanceVO> found = runTasks(dagInstanceGuid);
        found.removeIf(t -> !guid.equals(t.getDagTaskVersionGuid()) && !guid.equals(t.getDagTaskGuid()));
        return found;
    }

    /** The latest task instance of each task version of the run, in trigger order. */
    private Map<String, DagTaskInstanceVO> latestTasks(String dagInstanceGuid) {
        Map<String, DagTaskInstanceVO> latest = new LinkedHashMap<>();
        for (DagTaskInstanceVO task : runTasks(dagInstanceGuid)) {
            latest.put(task.getDagTaskVersionGuid(), task);
        }
        return latest;
    }

    /** The run's task instances, in logId order. */
    private List<DagTaskInstanceVO> runTasks(String dagInstanceGuid) {
        List<DagTaskInstanceVO> found = rows(store.dagTaskInstances, t -> dagInstanceGuid.equals(t.getDagInstanceGuid()));
        found.sort(Comparator.comparingLong(DagTaskInstanceVO::getLogId));
        return found;
    }

    /** A task instance by logId, else by dagTaskInstanceGuid. */
    private DagTaskInstanceVO taskInstance(StubRequest request) {
        Long logId = request.longParam("logId");
        if (logId == null) {
            return find(store.dagTaskInstances, request.required("dagTaskInstanceGuid"));
        }
        List<DagTaskInstanceVO> found = rows(store.dagTaskInstances, t -> t.getLogId() == logId);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("任务实例不存在：" + logId);
        }
        return found.get(0);
    }

    /**
     * Pages task instances, newest first; logStatus follows the pages' LogStatus over the trigger
     * and handle codes, and startTime/endTime bound the trigger time.
     */
    private Object pageTaskInstances(StubRequest request) {
        Integer logStatus = intParam(request, "logStatus");
        Date startTime = request.dateParam("startTime");
        Date endTime = request.dateParam("endTime");
        List<DagTaskInstanceVO> rows = rows(store.dagTaskInstances, t -> StubStore.within(t.getTriggerTime(), startTime, endTime)
                && StubStore.logStatus(t.getTriggerCode(), t.getHandleCode(), logStatus));
        rows.sort(Comparator.comparingLong(DagTaskInstanceVO::getLogId).reversed());
        return store.page(rows, request);
    }

    /** The run's instance of an edge version; its status is that of the edge's upstream task. */
    private Object findEdgeInstance(StubRequest request) {
        String dagEdgeVersionGuid = request.required("dagEdgeVersionGuid");
        String dagInstanceGuid = request.required("dagInstanceGuid");
        List<DagEdgeInstanceVO> found = rows(edgeInstances,
                e -> dagEdgeVersionGuid.equals(e.getDagEdgeVersionGuid()) && dagInstanceGuid.equals(e.getDagInstanceGuid()));
        if (found.isEmpty()) {
            throw new IllegalArgumentException("流程实例中没有该路径：" + dagEdgeVersionGuid);
        }
        DagEdgeInstanceVO edge = found.get(0);
        DagStatus status = taskStatus(latestTasks(dagInstanceGuid).get(edgeVersions.get(dagEdgeVersionGuid).getStartTaskVersionGuid()));
        edge.setEdgeStatus(status.getStatus());
        edge.setMsg(status.getTitle());
        return edge;
    }

    // ---------------------- helpers ----------------------

    private DagProcessVO process(String dagGuid) {
        return find(processes, dagGuid);
    }

    private List<DagTaskVersionVO> taskVersions(String dagVersionGuid) {
        return rows(taskVersions, t -> dagVersionGuid.equals(t.getDagVersionGuid()));
    }

    private static <T> Map<String, T> map() {
        return Collections.synchronizedMap(new LinkedHashMap<String, T>());
    }

    /** The values that pass the filter, in the map's order, copied under its lock. */
    private static <T> List<T> rows(Map<String, T> map, Predicate<T> filter) {
        List<T> rows = new ArrayList<>();
        synchronized (map) {
            for (T row : map.values()) {
                if (filter.test(row)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static <T> T find(Map<String, T> map, String guid) {
        T row = guid == null ? null : map.get(guid);
        if (row == null) {
            throw new IllegalArgumentException("数据不存在：" + guid);
        }
        return row;
    }

    private static String remove(Map<String, ?> map, String guid) {
        find(map, guid);
        map.remove(guid);
        return guid;
    }

    private static <T> Object update(Map<String, T> map, T row, Function<T, String> key) {
        String guid = key.apply(row);
        find(map, guid);
        map.put(guid, row);
        return guid;
    }

    private static String guid(String guid) {
        return StringUtils.hasText(guid) ? guid : StubStore.newGuid();
    }

    /** A copy of the bean's like-named properties, by way of JSON. */
    private static <T> T copy(Object source, Class<T> type) {
        return JacksonUtil.readValue(JacksonUtil.writeValueAsString(source), type);
    }

    /** The parameter read, then dropped, so that paging does not match it against a field. */
    private static Integer intParam(StubRequest request, String name) {
        Integer value = request.intParam(name);
        request.params().remove(name);
        return value;
    }
}
