/*
 * Part of the scheduler stand-in (see SchedulerStub): statistics (/statis/...), counted from the
 * job logs and DAG task instances that the stand-in holds.
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.JobStatisLogInstanceVO;
import com.quaralia.job.common.vo.PageData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StatisRoutes {

    private StatisRoutes() {
    }

    static void register(SchedulerStub stub) {
        StubStore store = stub.getStore();
        stub.route("/statis/pageStatisLogList", request -> {
            List<JobStatisLogInstanceVO> rows = new ArrayList<>();
            for (JobLogVO log : store.logs.values()) {
                rows.add(row(log.getLogId(), log.getJobGuid(), 0, log.getTriggerTime(), log.getTriggerCode(),
                        log.getHandleCode()));
            }
            for (DagTaskInstanceVO task : store.dagTaskInstances.values()) {
                rows.add(row(task.getLogId(), task.getDagTaskGuid(), 2, task.getTriggerTime(), task.getTriggerCode(),
                        task.getHandleCode()));
            }
            Integer logStatus = request.intParam("logStatus");
            Date startTime = request.dateParam("startTime");
            Date endTime = request.dateParam("endTime");
            List<JobStatisLogInstanceVO> kept = new ArrayList<>();
            for (JobStatisLogInstanceVO row : rows) {
                if (store.matches(row, request) && StubStore.logStatus(row.getTriggerCode(), row.getHandleCode(), logStatus)
                        && StubStore.within(row.getTriggerTime(), startTime, endTime)) {
                    kept.add(row);
                }
            }
            kept.sort(Comparator.comparingLong(JobStatisLogInstanceVO::getLogId).reversed());
            return store.cut(kept, request);
        });
        stub.route("/statis/refreshLogInstance", request -> triggered(store, request));
        stub.route("/statis/refreshjobstatisminute", request -> triggered(store, request));
        stub.route("/statis/refreshjobstatisday", request -> triggered(store, request));
        stub.route("/statis/overViewData", request -> {
            int executorCount = 0;
            for (Map<String, ?> addresses : store.executors.values()) {
                executorCount += addresses.size();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("jobCount", store.jobs.size());
            data.put("dagCount", ((PageData<?>) stub.routeOf("/dag/definition/pageProcessList")
                    .handle(new StubRequest("length=1", ""))).getRecordsFiltered());
            data.put("executorCount", executorCount);
            data.put("logCount", store.logs.size());
            int[] counts = new int[4];
            for (JobLogVO log : store.logs.values()) {
                countByResult(counts, log);
            }
            data.put("logSuccessCount", counts[1]);
            data.put("logFailCount", counts[2]);
            data.put("logRunningCount", counts[3]);
            return JacksonUtil.writeValueAsString(data);
        });
        stub.route("/statis/recentTaskCountList", request -> {
            String groupName = given(request.param("groupName"));
            String address = given(request.param("executorAddress"));
            Map<String, int[]> days = new LinkedHashMap<>();
            for (JobLogVO log : store.logs.values()) {
                if (log.getTriggerTime() != null && (groupName == null || groupName.equals(log.getGroupName()))
                        && (address == null || address.equals(log.getExecutorAddress()))) {
                    int[] counts = days.computeIfAbsent(DateUtil.formatDate(log.getTriggerTime()), d -> new int[4]);
                    counts[0]++;
                    countByResult(counts, log);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            days.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(day -> {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("day", day.getKey());
                item.put("count", day.getValue()[0]);
                item.put("successCount", day.getValue()[1]);
                item.put("failCount", day.getValue()[2]);
                item.put("runningCount", day.getValue()[3]);
                list.add(item);
            });
            return JacksonUtil.writeValueAsString(list);
        });
    }

    private static JobStatisLogInstanceVO row(long logId, String jobGuid, int jobFlag, Date triggerTime,
            int triggerCode, int handleCode) {
        JobStatisLogInstanceVO row = new JobStatisLogInstanceVO();
        row.setLogId(logId);
        row.setJobGuid(jobGuid);
        row.setJobFlag(jobFlag);
        row.setTriggerTime(triggerTime);
        row.setTriggerCode(triggerCode);
        row.setHandleCode(handleCode);
        return row;
    }

    /**
     * Adds the log to counts[1] when it succeeded, counts[2] when it failed, counts[3] while it runs.
     */
    private static void countByResult(int[] counts, JobLogVO log) {
        for (int status = 1; status <= 3; status++) {
            counts[status] += StubStore.logStatus(log.getTriggerCode(), log.getHandleCode(), status) ? 1 : 0;
        }
    }

    /**
     * How many job logs were triggered since startTime, or between startTime and endTime.
     */
    private static String triggered(StubStore store, StubRequest request) {
        Date startTime = request.dateParam("startTime");
        Date endTime = request.dateParam("endTime");
        int count = 0;
        for (JobLogVO log : store.logs.values()) {
            count += StubStore.within(log.getTriggerTime(), startTime, endTime) ? 1 : 0;
        }
        return String.valueOf(count);
    }

    /**
     * The parameter, or null when it is blank or the "null" that the SDK sends for a missing one.
     */
    static String given(String value) {
        return StringUtils.hasText(value) && !"null".equals(value) ? value : null;
    }
}
