/*
 * Part of the scheduler stand-in (see SchedulerStub): executor groups, jobs and job logs.
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.enums.TriggerTypeEnum;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.ReturnT;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

final class JobRoutes {

    private JobRoutes() {
    }

    static void register(SchedulerStub stub) {
        StubStore store = stub.getStore();
        // the job logs' own consumer of the executors' callbacks
        store.callbackListeners.add(param -> {
            JobLogVO log = store.logs.get(param.getLogId());
            if (log != null) {
                log.setHandleCode(param.getHandleCode());
                log.setHandleMsg(param.getHandleMsg());
                log.setHandleTime(new Date());
            }
        });
        registerGroups(stub, store);
        registerJobs(stub, store);
        registerLogs(stub, store);
    }

    private static void registerGroups(SchedulerStub stub, StubStore store) {
        stub.route("/executor/add", request -> {
            JobGroupVO group = request.body(JobGroupVO.class);
            if (group == null || !StringUtils.hasText(group.getAppName())) {
                return ReturnT.returnFail("参数appName为空");
            }
            if (store.groups.putIfAbsent(group.getAppName(), group) != null) {
                return ReturnT.returnFail("执行器已存在：" + group.getAppName());
            }
            return ReturnT.SUCCESS;
        });
        stub.route("/executor/remove", request -> store.groups.remove(request.required("appName")) == null
                ? ReturnT.returnFail("执行器不存在：" + request.param("appName")) : ReturnT.SUCCESS);
        stub.route("/executor/update", request -> {
            JobGroupVO group = request.body(JobGroupVO.class);
            if (group == null || !StringUtils.hasText(group.getAppName())) {
                return ReturnT.returnFail("参数appName为空");
            }
            return store.groups.replace(group.getAppName(), group) == null
                    ? ReturnT.returnFail("执行器不存在：" + group.getAppName()) : ReturnT.SUCCESS;
        });
        stub.route("/executor/find", request -> {
            JobGroupVO group = store.groups.get(request.required("appName"));
            return group == null ? ReturnT.returnFail("执行器不存在：" + request.param("appName")) : view(store, group);
        });
        stub.route("/executor/pageList", request -> store.page(groupViews(store), request));
        stub.route("/executor/findAll", request -> groupViews(store));
        stub.route("/executor/findJobHandler", request -> new ArrayList<>(store.handlers(request.required("appName"))));
    }

    private static void registerJobs(SchedulerStub stub, StubStore store) {
        stub.route("/jobinfo/add", request -> {
            JobInfoVO job = request.body(JobInfoVO.class);
            ReturnT<String> invalid = invalid(store, job);
            if (invalid != null) {
                return invalid;
            }
            if (!StringUtils.hasText(job.getJobGuid())) {
                job.setJobGuid(StubStore.newGuid());
            }
            if (store.jobs.putIfAbsent(job.getJobGuid(), job) != null) {
                return ReturnT.returnFail("任务已存在：" + job.getJobGuid());
            }
            store.jobId(job.getJobGuid());
            return job.getJobGuid();
        });
        stub.route("/jobinfo/remove", request -> store.jobs.remove(request.required("jobGuid")) == null
                ? ReturnT.returnFail("任务不存在：" + request.param("jobGuid")) : ReturnT.SUCCESS);
        stub.route("/jobinfo/update", request -> {
            JobInfoVO job = request.body(JobInfoVO.class);
            ReturnT<String> invalid = invalid(store, job);
            if (invalid != null) {
                return invalid;
            }
            JobInfoVO old = job.getJobGuid() == null ? null : store.jobs.get(job.getJobGuid());
            if (old == null) {
                return ReturnT.returnFail("任务不存在：" + job.getJobGuid());
            }
            // start and stop alone change the trigger status
            job.setTriggerStatus(old.getTriggerStatus());
            store.jobs.put(job.getJobGuid(), job);
            return ReturnT.SUCCESS;
        });
        stub.route("/jobinfo/find", request -> {
            JobInfoVO job = store.jobs.get(request.required("jobGuid"));
            return job == null ? ReturnT.returnFail("任务不存在：" + request.param("jobGuid")) : job;
        });
        stub.route("/jobinfo/findList", request -> {
            List<JobInfoVO> found = new ArrayList<>();
            String[] guids = request.body(String[].class);
            for (String guid : guids == null ? new String[0] : guids) {
                JobInfoVO job = store.jobs.get(guid);
                if (job != null) {
                    found.add(job);
                }
            }
            return found;
        });
        stub.route("/jobinfo/pageList", request -> {
            List<JobInfoVO> jobs = new ArrayList<>(store.jobs.values());
            jobs.sort(Comparator.comparingInt(job -> store.jobId(job.getJobGuid())));
            return store.page(jobs, request);
        });
        stub.route("/jobinfo/start", request -> triggerStatus(store, request.required("jobGuid"), 1));
        stub.route("/jobinfo/stop", request -> triggerStatus(store, request.required("jobGuid"), 0));
        stub.route("/jobinfo/trigger", request -> {
            Map<String, Object> body = request.bodyMap();
            JobInfoVO job = store.jobs.get(String.valueOf(body.get("jobGuid")));
            if (job == null) {
                return ReturnT.returnFail("任务不存在：" + body.get("jobGuid"));
            }
            String param = (String) body.get("executorParam");
            return trigger(store, job, TriggerTypeEnum.MANUAL, param == null ? job.getExecutorParam() : param);
        });
        stub.route("/jobinfo/retry", request -> {
            JobLogVO log = store.logs.get(Long.valueOf(request.required("logId")));
            JobInfoVO job = log == null ? null : store.jobs.get(log.getJobGuid());
            if (job == null) {
                return ReturnT.returnFail("调度日志或其任务不存在：" + request.param("logId"));
            }
            return trigger(store, job, TriggerTypeEnum.RETRY_MANUAL, log.getExecutorParam());
        });
        stub.route("/jobinfo/kill", request -> {
            JobLogVO log = store.logs.get(Long.valueOf(request.required("logId")));
            if (log == null) {
                return ReturnT.returnFail("调度日志不存在：" + request.param("logId"));
            }
            return store.kill(log.getExecutorAddress(), store.jobId(log.getJobGuid()));
        });
    }

    private static void registerLogs(SchedulerStub stub, StubStore store) {
        stub.route("/joblog/find", request -> {
            JobLogVO log = store.logs.get(Long.valueOf(request.required("logId")));
            return log == null ? ReturnT.returnFail("调度日志不存在：" + request.param("logId")) : log;
        });
        stub.route("/joblog/pageList", request -> {
            Integer logStatus = request.intParam("logStatus");
            Date startTime = request.dateParam("startTime");
            Date endTime = request.dateParam("endTime");
            List<JobLogVO> kept = new ArrayList<>();
            for (JobLogVO log : store.logs.values()) {
                if (store.matches(log, request) && StubStore.logStatus(log.getTriggerCode(), log.getHandleCode(), logStatus)
                        && StubStore.within(log.getTriggerTime(), startTime, endTime)) {
                    kept.add(log);
                }
            }
            kept.sort(Comparator.comparingLong(JobLogVO::getLogId).reversed());
            return store.cut(kept, request);
        });
        stub.route("/joblog/executorLogCat", request -> {
            JobLogVO log = store.logs.get(Long.valueOf(request.required("logId")));
            if (log == null) {
                return ReturnT.returnFail("调度日志不存在：" + request.param("logId"));
            }
            Integer fromLineNum = request.intParam("fromLineNum");
            return store.log(log.getExecutorAddress(), log.getTriggerTime().getTime(), log.getLogId(),
                    fromLineNum == null ? 1 : fromLineNum, log.getHandleCode());
        });
        stub.route("/joblog/clearLog", request -> clearLog(store, request.param("groupName"), request.param("jobGuid"),
                request.intParam("type")));
    }

    /**
     * A copy of the group as it is answered: with addressType 0, its addressList is what its
     * executors registered.
     */
    static JobGroupVO view(StubStore store, JobGroupVO group) {
        JobGroupVO copy = JacksonUtil.readValue(JacksonUtil.writeValueAsString(group), JobGroupVO.class);
        if (copy.getAddressType() == 0) {
            copy.setAddressList(String.join(",", store.registeredAddresses(group.getAppName())));
        }
        return copy;
    }

    /** Every group, by order and appName. */
    static List<JobGroupVO> groupViews(StubStore store) {
        List<JobGroupVO> list = new ArrayList<>();
        for (JobGroupVO group : store.groups.values()) {
            list.add(view(store, group));
        }
        list.sort(Comparator.comparingInt(JobGroupVO::getOrder).thenComparing(JobGroupVO::getAppName));
        return list;
    }

    private static ReturnT<String> invalid(StubStore store, JobInfoVO job) {
        if (job == null) {
            return ReturnT.returnFail("参数job为空");
        }
        if (!store.groups.containsKey(String.valueOf(job.getGroupName()))) {
            return ReturnT.returnFail("执行器不存在：" + job.getGroupName());
        }
        return null;
    }

    private static ReturnT<String> triggerStatus(StubStore store, String jobGuid, int triggerStatus) {
        JobInfoVO job = store.jobs.get(jobGuid);
        if (job == null) {
            return ReturnT.returnFail("任务不存在：" + jobGuid);
        }
        job.setTriggerStatus(triggerStatus);
        return ReturnT.SUCCESS;
    }

    /**
     * Logs the trigger, then sends it to the job's executor; the answer carries the new logId as
     * its content, with the executor's code and message.
     */
    private static ReturnT<String> trigger(StubStore store, JobInfoVO job, TriggerTypeEnum type, String executorParam) {
        JobLogVO log = new JobLogVO();
        log.setLogId(store.nextLogId());
        log.setJobGuid(job.getJobGuid());
        log.setGroupName(job.getGroupName());
        log.setTriggerType(type.name());
        log.setTriggerTime(new Date());
        log.setExecutorParam(executorParam);
        log.setExecutorAddress(store.executorAddress(job.getGroupName(), job.getExecutorRouteStrategy(),
                job.getStaticExecutorAddress()));
        store.logs.put(log.getLogId(), log);

        TriggerParam param = store.triggerParam(job.getJobGuid(), job.getExecutorHandler(), executorParam, job.getGlueType(),
                job.getGlueSource(), job.getExecutorBlockStrategy(), job.getExecutorTimeout(), log.getLogId(),
                log.getTriggerTime().getTime());
        ReturnT<String> result = store.run(log.getExecutorAddress(), param);
        log.setTriggerCode(result.getCode());
        log.setTriggerMsg(StubStore.triggerMsg(log.getExecutorAddress(), result));
        ReturnT<String> answer = new ReturnT<>(result.getCode(), result.getMsg());
        answer.setContent(String.valueOf(log.getLogId()));
        return answer;
    }

    /**
     * ClearLogType: 0-3 clear the logs older than 1, 3, 6 or 12 months; 4-7 keep the newest
     * 1000, 10000, 30000 or 100000; 8 clears all. Applies to the job's logs, else the group's, and
     * in the same way to the runs of the DAG task so named, else of the group.
     */
    private static ReturnT<String> clearLog(StubStore store, String groupName, String jobGuid, Integer type) {
        boolean byJob = StringUtils.hasText(jobGuid);
        if (!byJob && !StringUtils.hasText(groupName)) {
            return ReturnT.returnFail("参数groupName与jobGuid为空");
        }
        if (type == null || type < 0 || type > 8) {
            return ReturnT.returnFail("参数type无效：" + type);
        }
        clear(store.logs.values(), log -> byJob ? jobGuid.equals(log.getJobGuid()) : groupName.equals(log.getGroupName()),
                JobLogVO::getLogId, JobLogVO::getTriggerTime, type);
        clear(store.dagTaskInstances.values(),
                task -> byJob ? jobGuid.equals(task.getDagTaskGuid()) : groupName.equals(task.getGroupName()),
                DagTaskInstanceVO::getLogId, DagTaskInstanceVO::getTriggerTime, type);
        return ReturnT.SUCCESS;
    }

    /** Removes, of the rows chosen, those that the type clears; the newest are those of the highest logIds. */
    private static <T> void clear(Collection<T> rows, Predicate<T> chosen, ToLongFunction<T> logId,
            Function<T, Date> triggerTime, int type) {
        int[] months = { 1, 3, 6, 12 };
        int[] kept = { 1000, 10000, 30000, 100000 };
        List<T> logs = new ArrayList<>();
        for (T row : rows) {
            if (chosen.test(row)) {
                logs.add(row);
            }
        }
        logs.sort(Comparator.comparingLong(logId).reversed());
        Calendar before = Calendar.getInstance();
        if (type < 4) {
            before.add(Calendar.MONTH, -months[type]);
        }
        for (int i = 0; i < logs.size(); i++) {
            T log = logs.get(i);
            Date time = triggerTime.apply(log);
            if (type == 8 || (type < 4 && time != null && time.before(before.getTime())) || (type >= 4 && type < 8 && i >= kept[type - 4])) {
                rows.remove(log);
            }
        }
    }
}
