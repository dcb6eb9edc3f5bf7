/*
 * Part of the scheduler stand-in (see SchedulerStub): what it holds, in memory, and what its
 * routes share: paging and filtering, the log sequence, and the calls to executors.
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobGroupServerVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class StubStore {

    private final SchedulerStub stub;

    /** Executor groups by appName. */
    public final Map<String, JobGroupVO> groups = new ConcurrentHashMap<>();

    /** Registered executor addresses per appName, each with the load figures it sent. */
    public final Map<String, Map<String, JobGroupServerVO>> executors = new ConcurrentHashMap<>();

    /** Registered job handler names per appName. */
    public final Map<String, Set<String>> jobHandlers = new ConcurrentHashMap<>();

    /** Jobs by jobGuid. */
    public final Map<String, JobInfoVO> jobs = new ConcurrentHashMap<>();

    /** Job logs by logId. */
    public final Map<Long, JobLogVO> logs = new ConcurrentHashMap<>();

    /** DAG task instances by dagTaskInstanceGuid (the DAG routes keep them; statistics read them). */
    public final Map<String, DagTaskInstanceVO> dagTaskInstances = new ConcurrentHashMap<>();

    /**
     * Hands each callback on to whatever the logId belongs to (job logs, DAG task instances,
     * cycle instances).
     */
    public final List<Consumer<HandleCallbackParam>> callbackListeners = new CopyOnWriteArrayList<>();

    /**
     * Begins at the start's time, so that no log id repeats one of an earlier start: the executor
     * keeps each run's log lines in a file named by its log id.
     */
    private final AtomicLong logSequence = new AtomicLong(System.currentTimeMillis());

    private final AtomicInteger jobIdSequence = new AtomicInteger();

    private final Map<String, Integer> jobIds = new ConcurrentHashMap<>();

    public StubStore(SchedulerStub stub) {
        this.stub = stub;
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** A new logId, one sequence for job logs, DAG task instances and cycle instances. */
    public long nextLogId() {
        return logSequence.incrementAndGet();
    }

    /** The stable int jobId that the executor knows a job (or DAG task) by. */
    public int jobId(String guid) {
        return jobIds.computeIfAbsent(guid, g -> jobIdSequence.incrementAndGet());
    }

    /** The addresses registered for the group, in registration order. */
    public List<String> registeredAddresses(String appName) {
        Map<String, JobGroupServerVO> map = executors.get(appName);
        return map == null ? new ArrayList<String>() : new ArrayList<>(map.keySet());
    }

    public Set<String> handlers(String appName) {
        return jobHandlers.computeIfAbsent(appName, k -> new LinkedHashSet<String>());
    }

    /**
     * The executor a trigger goes to: the static address for STATIC, else the first address
     * registered for the group; null when there is none.
     */
    public String executorAddress(String groupName, String routeStrategy, String staticAddress) {
        if ("STATIC".equals(routeStrategy)) {
            return StringUtils.hasText(staticAddress) ? staticAddress.trim() : null;
        }
        List<String> addresses = registeredAddresses(groupName);
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /**
     * What an executor's run is sent for one trigger of a job or DAG task: its guid (and the stable
     * int jobId for it), handler, glue, block strategy and timeout, and the trigger's log; one
     * shard of one.
     */
    public TriggerParam triggerParam(String guid, String executorHandler, String executorParams, String glueType,
            String glueSource, String executorBlockStrategy, int executorTimeout, long logId, long logDateTime) {
        TriggerParam param = new TriggerParam();
        param.setJobId(jobId(guid));
        param.setJobGuid(guid);
        param.setExecutorHandler(executorHandler);
        param.setExecutorParams(executorParams);
        param.setGlueType(glueType);
        param.setGlueSource(glueSource);
        param.setExecutorBlockStrategy(executorBlockStrategy);
        param.setExecutorTimeout(executorTimeout);
        param.setLogId(logId);
        param.setLogDateTime(logDateTime);
        param.setBroadcastTotal(1);
        return param;
    }

    /**
     * Sends the trigger to the executor's run; no address is a trigger failure.
     */
    public ReturnT<String> run(String address, TriggerParam param) {
        if (!StringUtils.hasText(address)) {
            return ReturnT.customFail(TriggerCode.EXECUTOR_ADDRESS_EMPTY, "执行器地址为空");
        }
        param.setSchedulerName(schedulerName());
        return post(address, "run", param, String.class);
    }

    public ReturnT<String> kill(String address, int jobId) {
        Map<String, Object> body = new HashMap<>();
        body.put("jobId", jobId);
        return post(address, "kill", body, String.class);
    }

    /**
     * The executor's log of a run, its end flag set from the run held here (the executor cannot
     * know): ended once its handle code is set.
     */
    public ReturnT<LogResult> log(String address, long logDateTim, long logId, int fromLineNum, int handleCode) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("logDateTim", logDateTim);
        body.put("logId", logId);
        body.put("fromLineNum", fromLineNum);
        ReturnT<LogResult> answer = post(address, "log", body, LogResult.class);
        if (answer.getContent() != null) {
            answer.getContent().setEnd(handleCode != HandleCode.EXECUTE_INIT);
        }
        return answer;
    }

    /** The trigger message of a run sent to an executor: its address, then the executor's answer. */
    public static String triggerMsg(String address, ReturnT<String> answer) {
        return (address == null ? "" : "执行器地址：" + address + "<br>") + "触发结果：" + (answer.success() ? "成功" : answer.getMsg());
    }

    private <T> ReturnT<T> post(String address, String action, Object body, Class<T> type) {
        if (!StringUtils.hasText(address)) {
            return ReturnT.customFail(TriggerCode.EXECUTOR_ADDRESS_EMPTY, "执行器地址为空");
        }
        String url = address.endsWith("/") ? address + action : address + "/" + action;
        return RemotingUtil.doPostReturnT(type, url, stub.getAccessToken(), JacksonUtil.writeValueAsString(body),
                RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND, RemotingUtil.DEFAULT_READ_TIMEOUT_SECOND);
    }

    /** The name findScheduler answers for: executors call back to it by this name. */
    public String schedulerName() {
        return "stub-scheduler";
    }

    public String baseUrl() {
        return stub.getBaseUrl();
    }

    /**
     * The pages' log status: null or 0 all, 1 success, 2 failed, 3 running, 4 trigger failed, 5
     * handle failed; a 4xx or 5xx value is that exact trigger or handle code. A record not yet
     * triggered (a DAG task waiting for its run) is neither running nor failed.
     */
    public static boolean logStatus(int triggerCode, int handleCode, Integer logStatus) {
        boolean triggered = triggerCode == TriggerCode.TRIGGER_SUCCESS;
        boolean triggerFailed = !triggered && triggerCode != TriggerCode.TRIGGER_INIT;
        boolean handleFailed = triggered && handleCode != HandleCode.EXECUTE_INIT
                && handleCode != HandleCode.EXECUTE_SUCCESS;
        if (logStatus == null || logStatus == 0) {
            return true;
        }
        switch (logStatus) {
            case 1:
                return triggered && handleCode == HandleCode.EXECUTE_SUCCESS;
            case 2:
                return triggerFailed || handleFailed;
            case 3:
                return triggered && handleCode == HandleCode.EXECUTE_INIT;
            case 4:
                return triggerFailed;
            case 5:
                return handleFailed;
            default:
                return logStatus < 500 ? triggerCode == logStatus : handleCode == logStatus;
        }
    }

    /**
     * Whether the time lies within the bounds given (either may be null).
     */
    public static boolean within(Date time, Date from, Date to) {
        return (from == null || time != null && !time.before(from)) && (to == null || time != null && !time.after(to));
    }

    /**
     * Keeps the rows that match the request's filters, then cuts the page (start, length). A
     * parameter filters only when it names a field of the row and is neither "" nor the value
     * that the pages send for "all" (-1 for triggerStatus; 0 for logStatus, status and dagType).
     */
    public <T> PageData<T> page(Collection<T> rows, StubRequest request) {
        List<T> kept = new ArrayList<>();
        for (T row : rows) {
            if (matches(row, request)) {
                kept.add(row);
            }
        }
        return cut(kept, request);
    }

    public <T> PageData<T> cut(List<T> rows, StubRequest request) {
        Integer start = request.intParam("start");
        Integer length = request.intParam("length");
        int from = Math.min(start == null ? 0 : Math.max(start, 0), rows.size());
        int to = length == null || length <= 0 ? rows.size() : Math.min(from + length, rows.size());
        PageData<T> page = new PageData<>();
        page.setRecordsFiltered(rows.size());
        page.setData(new ArrayList<>(rows.subList(from, to)));
        return page;
    }

    public boolean matches(Object row, StubRequest request) {
        for (Map.Entry<String, String> entry : request.params().entrySet()) {
            String value = entry.getValue();
            if (value == null || value.isEmpty() || isAll(entry.getKey(), value)) {
                continue;
            }
            Field field = field(row.getClass(), entry.getKey());
            if (field == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (!value.equals(String.valueOf(field.get(row)))) {
                    return false;
                }
            }
            catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    private static boolean isAll(String name, String value) {
        if ("triggerStatus".equals(name)) {
            return "-1".equals(value);
        }
        return ("logStatus".equals(name) || "status".equals(name) || "dagType".equals(name)) && "0".equals(value);
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            }
            catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
