/*
 * Part of the scheduler stand-in (see SchedulerStub): cycle jobs: definitions, operations and instances (/cycle/...).
 * Instances wait for schedule until they are retried by hand; the stand-in runs no timer of its own.
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.enums.InstanceStatus;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.CycleJobInfoVO;
import com.quaralia.job.common.vo.JobInstanceAndInfoVO;
import com.quaralia.job.common.vo.JobInstanceBatchVO;
import com.quaralia.job.common.vo.ReturnT;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class CycleRoutes {

    /** Instance and batch types of the stand-in: scheduled cycles, tests and compensations. */
    static final int TYPE_CYCLE = 1;

    static final int TYPE_TEST = 2;

    static final int TYPE_COMPENSATE = 3;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final StubStore store;

    /** Cycle jobs by jobGuid. */
    private final Map<String, CycleJobInfoVO> jobs = new LinkedHashMap<>();

    /** Instances by instanceGuid, with their job's schedule type, description and author. */
    private final Map<String, JobInstanceAndInfoVO> instances = new LinkedHashMap<>();

    private final Map<String, JobInstanceBatchVO> batches = new LinkedHashMap<>();

    /** The triggers of the instances by logId. */
    private final Map<Long, Trigger> triggers = new LinkedHashMap<>();

    /** One trigger of an instance: where it ran, when, and the handle code called back for it. */
    private static final class Trigger {
        final String instanceGuid;

        final String address;

        final long triggerTime;

        int handleCode;

        Trigger(String instanceGuid, String address, long triggerTime) {
            this.instanceGuid = instanceGuid;
            this.address = address;
            this.triggerTime = triggerTime;
        }
    }

    private CycleRoutes(StubStore store) {
        this.store = store;
    }

    static void register(SchedulerStub stub) {
        CycleRoutes routes = new CycleRoutes(stub.getStore());
        stub.getStore().callbackListeners.add(routes::callback);
        routes.definitions(stub);
        routes.operations(stub);
        routes.instances(stub);
    }

    private void route(SchedulerStub stub, String path, SchedulerStub.Route route) {
        stub.route(path, request -> {
            synchronized (this) {
                return route.handle(request);
            }
        });
    }

    private void definitions(SchedulerStub stub) {
        route(stub, "/cycle/definition/add", request -> {
            CycleJobInfoVO job = request.body(CycleJobInfoVO.class);
            if (!StringUtils.hasText(job.getJobGuid())) {
                job.setJobGuid(StubStore.newGuid());
            }
            else if (jobs.containsKey(job.getJobGuid())) {
                return ReturnT.returnFail("任务已存在：" + job.getJobGuid());
            }
            jobs.put(job.getJobGuid(), job);
            return job.getJobGuid();
        });
        route(stub, "/cycle/definition/update", request -> {
            CycleJobInfoVO job = request.body(CycleJobInfoVO.class);
            job.setTriggerStatus(job(job.getJobGuid()).getTriggerStatus());
            jobs.put(job.getJobGuid(), job);
            return ReturnT.SUCCESS;
        });
        route(stub, "/cycle/definition/remove", request -> {
            String jobGuid = job(request.param("jobGuid")).getJobGuid();
            jobs.remove(jobGuid);
            instances.values().removeIf(instance -> jobGuid.equals(instance.getJobGuid()));
            return ReturnT.SUCCESS;
        });
        route(stub, "/cycle/definition/find", request -> job(request.param("jobGuid")));
        route(stub, "/cycle/definition/pageList", request -> store.page(jobs.values(), request));
        route(stub, "/cycle/definition/findChildren", request -> jobTree(request, "children", this::downstream));
        route(stub, "/cycle/definition/findParent", request -> jobTree(request, "parents", this::upstream));
    }

    private void operations(SchedulerStub stub) {
        route(stub, "/cycle/operation/start", request -> {
            job(request.param("jobGuid")).setTriggerStatus(1);
            return ReturnT.SUCCESS;
        });
        route(stub, "/cycle/operation/stop", request -> {
            job(request.param("jobGuid")).setTriggerStatus(0);
            return ReturnT.SUCCESS;
        });
        route(stub, "/cycle/operation/createTest", request -> create(request, TYPE_TEST,
                jobs(request.param("jobGuid"), false), Collections.singletonList(date(request.param("instanceDate")))));
        route(stub, "/cycle/operation/createTodayCompensate", request -> create(request, TYPE_COMPENSATE,
                jobs(request.param("jobGuid"), false), Collections.singletonList(date(DateUtil.formatDate(new Date())))));
        route(stub, "/cycle/operation/createOneCompensate", request -> create(request, TYPE_COMPENSATE,
                jobs(request.param("jobGuids"), false), Collections.singletonList(request.dateParam("instanceDate"))));
        route(stub, "/cycle/operation/createCompensate", request -> create(request, TYPE_COMPENSATE,
                jobs(request.param("jobGuids"), "1".equals(request.param("createDownstream"))), days(request)));
        route(stub, "/cycle/operation/createCycle", request -> create(request, TYPE_CYCLE,
                jobs(request.param("jobGuid"), "1".equals(request.param("createDownstream"))), days(request)));
        route(stub, "/cycle/operation/deleteWatingInstance", request -> {
            String jobGuid = job(request.param("jobGuid")).getJobGuid();
            int before = instances.size();
            instances.values().removeIf(instance -> jobGuid.equals(instance.getJobGuid())
                    && instance.getInstanceStatus() == InstanceStatus.WATINGFORSCHEDULE.getType());
            return before - instances.size();
        });
        route(stub, "/cycle/operation/retry", request -> retry(instance(request.param("instanceGuid")),
                "1".equals(request.param("forceDepend"))));
        route(stub, "/cycle/operation/suspend",
                request -> changeStatus(request, InstanceStatus.WATINGFORSCHEDULE, InstanceStatus.SUSPEND));
        route(stub, "/cycle/operation/cancelSuspend",
                request -> changeStatus(request, InstanceStatus.SUSPEND, InstanceStatus.WATINGFORSCHEDULE));
        route(stub, "/cycle/operation/kill", request -> {
            JobInstanceAndInfoVO instance = instance(request.param("instanceGuid"));
            List<Long> logIds = logIds(instance.getInstanceGuid());
            if (logIds.isEmpty()) {
                return ReturnT.returnFail("实例尚未触发：" + instance.getInstanceGuid());
            }
            return store.kill(triggers.get(logIds.get(logIds.size() - 1)).address, store.jobId(instance.getJobGuid()));
        });
    }

    private void instances(SchedulerStub stub) {
        route(stub, "/cycle/instance/pageList", request -> {
            String extendQueryField = StatisRoutes.given(request.param("extendQueryField"));
            List<JobInstanceAndInfoVO> rows = new ArrayList<>();
            for (JobInstanceAndInfoVO instance : instances.values()) {
                CycleJobInfoVO job = jobs.get(instance.getJobGuid());
                instance.setScheduleType(job.getScheduleType());
                instance.setJobDesc(job.getJobDesc());
                instance.setAuthor(job.getAuthor());
                if (store.matches(instance, request)
                        && (extendQueryField == null || extendQueryField.equals(job.getExtendQueryField()))
                        && StubStore.within(instance.getInstanceDate(), request.dateParam("instanceStartDate"),
                                request.dateParam("instanceEndDate"))
                        && StubStore.within(instance.getStartTime(), request.dateParam("startTimeStart"),
                                request.dateParam("startTimeEnd"))
                        && StubStore.within(instance.getEndTime(), request.dateParam("endTimeStart"),
                                request.dateParam("endTimeEnd"))) {
                    rows.add(instance);
                }
            }
            String sort = request.param("sort");
            if (StringUtils.hasText(sort) && sort.lastIndexOf('_') > 0) {
                String field = sort.substring(0, sort.lastIndexOf('_'));
                Comparator<JobInstanceAndInfoVO> order = Comparator.comparing(row -> sortValue(row, field),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                rows.sort(sort.endsWith("_asc") ? order : order.reversed());
            }
            return store.cut(rows, request);
        });
        route(stub, "/cycle/instance/find", request -> instance(request.param("instanceGuid")));
        route(stub, "/cycle/instance/logids", request -> logIds(instance(request.param("instanceGuid")).getInstanceGuid()));
        route(stub, "/cycle/instance/executorLogCat", request -> {
            long logId = request.longParam("logId");
            Trigger trigger = triggers.get(logId);
            if (trigger == null) {
                return ReturnT.returnFail("调度日志不存在：" + logId);
            }
            Integer fromLineNum = request.intParam("fromLineNum");
            return store.log(trigger.address, trigger.triggerTime, logId, fromLineNum == null ? 1 : fromLineNum,
                    trigger.handleCode);
        });
        route(stub, "/cycle/instance/pageBatchList", request -> store.page(batches.values(), request));
        route(stub, "/cycle/instance/findChildren", request -> instanceTree(request, "children", this::downstream));
        route(stub, "/cycle/instance/findParent", request -> instanceTree(request, "parents", this::upstream));
    }

    /**
     * Records the callback on its trigger; applies it to the instance whose latest trigger it names.
     */
    private synchronized void callback(HandleCallbackParam param) {
        Trigger trigger = triggers.get(param.getLogId());
        JobInstanceAndInfoVO instance = trigger == null ? null : instances.get(trigger.instanceGuid);
        if (instance == null) {
            return;
        }
        trigger.handleCode = param.getHandleCode();
        List<Long> logIds = logIds(instance.getInstanceGuid());
        if (logIds.get(logIds.size() - 1) != param.getLogId()) {
            return;
        }
        Date endTime = new Date();
        instance.setHandleCode(param.getHandleCode());
        instance.setResult(param.getHandleMsg());
        instance.setEndTime(endTime);
        instance.setDuration((int) ((endTime.getTime() - trigger.triggerTime) / 1000));
        InstanceStatus status = param.getHandleCode() == HandleCode.EXECUTE_SUCCESS ? InstanceStatus.SUCCESS
                : param.getHandleCode() == HandleCode.MANUAL_TERMINATION ? InstanceStatus.TERMINATED
                        : InstanceStatus.EXECUTEFAIL;
        instance.setInstanceStatus(status.getType());
    }

    /**
     * Triggers the instance on its job's executor; answers the new logId.
     */
    private ReturnT<String> retry(JobInstanceAndInfoVO instance, boolean forceDepend) {
        if (instance.getInstanceStatus() == InstanceStatus.SUSPEND.getType()) {
            return ReturnT.customFail(TriggerCode.JOB_SUSPEND, "暂停中任务禁止通过手动重试触发");
        }
        if (instance.getInstanceStatus() == InstanceStatus.SUCCESS.getType()) {
            return ReturnT.customFail(TriggerCode.JOB_RETRY_REPEAT, "任务已执行成功，无需重试");
        }
        CycleJobInfoVO job = job(instance.getJobGuid());
        String address = store.executorAddress(job.getGroupName(), job.getExecutorRouteStrategy(),
                job.getStaticExecutorAddress());
        TriggerParam param = store.triggerParam(job.getJobGuid(), job.getExecutorHandler(), instance.getExecutorParam(),
                job.getGlueType(), job.getGlueSource(), job.getExecutorBlockStrategy(), job.getExecutorTimeout(),
                store.nextLogId(), System.currentTimeMillis());
        param.setInstanceDate(instance.getInstanceDate());
        triggers.put(param.getLogId(), new Trigger(instance.getInstanceGuid(), address, param.getLogDateTime()));
        ReturnT<String> result = store.run(address, param);
        if (forceDepend) {
            instance.setMet(1);
        }
        instance.setTimerTrigger(0);
        instance.setStartTime(new Date(param.getLogDateTime()));
        instance.setLastTriggerTime(instance.getStartTime());
        instance.setEndTime(null);
        instance.setDuration(0);
        instance.setTriggerCount(instance.getTriggerCount() + 1);
        instance.setTriggerCode(result.getCode());
        instance.setHandleCode(HandleCode.EXECUTE_INIT);
        instance.setResult(result.getMsg());
        instance.setInstanceStatus(
                (result.success() ? InstanceStatus.RUNNING : InstanceStatus.TRIGGERFAIL).getType());
        if (!result.success()) {
            return ReturnT.customFail(result.getCode(), result.getMsg());
        }
        ReturnT<String> answer = new ReturnT<>(ReturnT.SUCCESS_CODE, null);
        answer.setContent(String.valueOf(param.getLogId()));
        return answer;
    }

    /**
     * Makes one instance waiting for schedule per job and date, under one batch; answers the count.
     */
    private int create(StubRequest request, int type, List<CycleJobInfoVO> chosen, List<Date> dates) {
        JobInstanceBatchVO batch = new JobInstanceBatchVO();
        batch.setBatchGuid(StubStore.newGuid());
        batch.setBatchName(StatisRoutes.given(request.param("name")));
        batch.setBatchType(type);
        batch.setAuthor(StatisRoutes.given(request.param("author")));
        batch.setAddTime(new Date());
        batches.put(batch.getBatchGuid(), batch);
        for (CycleJobInfoVO job : chosen) {
            for (Date date : dates) {
                JobInstanceAndInfoVO instance = new JobInstanceAndInfoVO();
                instance.setInstanceGuid(StubStore.newGuid());
                instance.setJobGuid(job.getJobGuid());
                instance.setBatchGuid(batch.getBatchGuid());
                instance.setInstanceType(type);
                instance.setInstanceDate(date);
                instance.setPlanTriggerTime(date.getTime());
                instance.setExecutorParam(job.getExecutorParam());
                instance.setAddTime(batch.getAddTime());
                instance.setInstanceStatus(InstanceStatus.WATINGFORSCHEDULE.getType());
                instances.put(instance.getInstanceGuid(), instance);
            }
        }
        return chosen.size() * dates.size();
    }

    /**
     * Moves the instance given, or else every instance of the job given, from one status to
     * another; answers the count.
     */
    private int changeStatus(StubRequest request, InstanceStatus from, InstanceStatus to) {
        String instanceGuid = StatisRoutes.given(request.param("instanceGuid"));
        String jobGuid = StatisRoutes.given(request.param("jobGuid"));
        int count = 0;
        for (JobInstanceAndInfoVO instance : instances.values()) {
            boolean chosen = instanceGuid != null ? instanceGuid.equals(instance.getInstanceGuid())
                    : instance.getJobGuid().equals(jobGuid);
            if (chosen && instance.getInstanceStatus() == from.getType()) {
                instance.setInstanceStatus(to.getType());
                count++;
            }
        }
        return count;
    }

    private CycleJobInfoVO job(String jobGuid) {
        CycleJobInfoVO job = jobGuid == null ? null : jobs.get(jobGuid);
        if (job == null) {
            throw new IllegalArgumentException("任务不存在：" + jobGuid);
        }
        return job;
    }

    private JobInstanceAndInfoVO instance(String instanceGuid) {
        JobInstanceAndInfoVO instance = instanceGuid == null ? null : instances.get(instanceGuid);
        if (instance == null) {
            throw new IllegalArgumentException("实例不存在：" + instanceGuid);
        }
        return instance;
    }

    /**
     * The jobs named (comma separated) and, with downstream, every job downstream of them.
     */
    private List<CycleJobInfoVO> jobs(String jobGuids, boolean downstream) {
        Set<String> chosen = new LinkedHashSet<>();
        for (String jobGuid : String.valueOf(jobGuids).split(",")) {
            chosen.add(job(jobGuid.trim()).getJobGuid());
        }
        for (List<String> todo = new ArrayList<>(chosen); downstream && !todo.isEmpty();) {
            for (String child : downstream(todo.remove(0))) {
                if (chosen.add(child)) {
                    todo.add(child);
                }
            }
        }
        List<CycleJobInfoVO> list = new ArrayList<>();
        for (String jobGuid : chosen) {
            list.add(jobs.get(jobGuid));
        }
        return list;
    }

    /** The jobs that name this one among their upstreamJobs. */
    private List<String> downstream(String jobGuid) {
        List<String> list = new ArrayList<>();
        for (CycleJobInfoVO job : jobs.values()) {
            if (upstream(job.getJobGuid()).contains(jobGuid)) {
                list.add(job.getJobGuid());
            }
        }
        return list;
    }

    /** The known jobs in this one's upstreamJobs. */
    private List<String> upstream(String jobGuid) {
        List<String> list = new ArrayList<>();
        CycleJobInfoVO job = jobs.get(jobGuid);
        if (job != null && job.getUpstreamJobs() != null) {
            for (String upstream : job.getUpstreamJobs().split(",")) {
                if (jobs.containsKey(upstream.trim())) {
                    list.add(upstream.trim());
                }
            }
        }
        return list;
    }

    private List<Long> logIds(String instanceGuid) {
        List<Long> list = new ArrayList<>();
        for (Map.Entry<Long, Trigger> entry : triggers.entrySet()) {
            if (entry.getValue().instanceGuid.equals(instanceGuid)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /** The dates from startInstanceDate to endInstanceDate ("yyyy-MM-dd"), one a day. */
    private static List<Date> days(StubRequest request) {
        List<Date> list = new ArrayList<>();
        Date end = date(request.param("endInstanceDate"));
        for (Date day = date(request.param("startInstanceDate")); !day.after(end); day = DateUtil.addDays(day, 1)) {
            list.add(day);
        }
        return list;
    }

    private static Date date(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(value));
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误：" + value);
        }
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> sortValue(Object row, String field) {
        try {
            java.lang.reflect.Field found = StubStore.field(row.getClass(), field);
            if (found == null) {
                throw new IllegalArgumentException("排序字段不存在：" + field);
            }
            found.setAccessible(true);
            return (Comparable<Object>) found.get(row);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The jobs downstream (children) or upstream (parents) of a job, to the level given; a loop
     * back to a job on the way is listed, marked loop, only when showLoopDepend is 1.
     */
    private String jobTree(StubRequest request, String direction, Function<String, List<String>> next) {
        CycleJobInfoVO job = job(request.param("jobGuid"));
        Function<String, Map<String, Object>> node = jobGuid -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("jobGuid", jobGuid);
            item.put("jobDesc", jobs.get(jobGuid).getJobDesc());
            item.put("triggerStatus", jobs.get(jobGuid).getTriggerStatus());
            return item;
        };
        return JacksonUtil.writeValueAsString(tree(job.getJobGuid(), level(request), direction, next, node,
                "1".equals(request.param("showLoopDepend")), new HashSet<String>()));
    }

    /**
     * The instances of the jobs downstream or upstream of an instance's job, whose instance dates
     * lie within the days given of its own, to the level given.
     */
    private String instanceTree(StubRequest request, String direction, Function<String, List<String>> nextJobs) {
        JobInstanceAndInfoVO instance = instance(request.param("instanceGuid"));
        Integer days = request.intParam("days");
        long range = (days == null ? 0 : days) * DAY_MILLIS;
        Function<String, List<String>> next = instanceGuid -> {
            JobInstanceAndInfoVO from = instances.get(instanceGuid);
            List<String> list = new ArrayList<>();
            for (String jobGuid : nextJobs.apply(from.getJobGuid())) {
                for (JobInstanceAndInfoVO to : instances.values()) {
                    if (to.getJobGuid().equals(jobGuid)
                            && Math.abs(to.getInstanceDate().getTime() - from.getInstanceDate().getTime()) <= range) {
                        list.add(to.getInstanceGuid());
                    }
                }
            }
            return list;
        };
        Function<String, Map<String, Object>> node = instanceGuid -> {
            JobInstanceAndInfoVO item = instances.get(instanceGuid);
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("instanceGuid", instanceGuid);
            map.put("jobGuid", item.getJobGuid());
            map.put("instanceDate", DateUtil.formatDate(item.getInstanceDate()));
            map.put("instanceStatus", item.getInstanceStatus());
            return map;
        };
        return JacksonUtil.writeValueAsString(
                tree(instance.getInstanceGuid(), level(request), direction, next, node, false, new HashSet<String>()));
    }

    private static int level(StubRequest request) {
        Integer level = request.intParam("level");
        return level == null ? 1 : level;
    }

    private static Map<String, Object> tree(String key, int level, String direction,
            Function<String, List<String>> next, Function<String, Map<String, Object>> node, boolean showLoop,
            Set<String> path) {
        Map<String, Object> item = node.apply(key);
        List<Map<String, Object>> list = new ArrayList<>();
        path.add(key);
        for (String nextKey : level > 0 ? next.apply(key) : Collections.<String>emptyList()) {
            if (!path.contains(nextKey)) {
                list.add(tree(nextKey, level - 1, direction, next, node, showLoop, path));
            }
            else if (showLoop) {
                Map<String, Object> loop = node.apply(nextKey);
                loop.put("loop", true);
                list.add(loop);
            }
        }
        path.remove(key);
        item.put(direction, list);
        return item;
    }
}
