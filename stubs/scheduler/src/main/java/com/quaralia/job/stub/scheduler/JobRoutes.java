/*
 * Part of the scheduler stand-in (see SchedulerStub): executor groups, jobs and job logs.
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobLogVO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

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
}
