/*
 * Part of the scheduler stand-in (see SchedulerStub): the registry (api/...) and the executors'
 * callback.
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.JobGroupServerVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobGroupWithServerVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.JobSchedulerVO;
import com.quaralia.job.common.vo.ReturnT;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class RegistryRoutes {

    private static final String EXECUTOR = "EXECUTOR";

    private static final String JOBHANDLER = "JOBHANDLER";

    private RegistryRoutes() {
    }

    static void register(SchedulerStub stub) {
        StubStore store = stub.getStore();
        stub.route("/api/registry", request -> {
            Map<String, Object> body = request.bodyMap();
            String extendInfo = (String) body.get("extendInfo");
            return registry(store, body, Collections.singletonList((String) body.get("registryValue")),
                    StringUtils.hasText(extendInfo) ? JacksonUtil.readValue(extendInfo, JobGroupServerVO.class) : null);
        });
        stub.route("/api/batchRegistry", request -> {
            Map<String, Object> body = request.bodyMap();
            Object values = body.get("registryValue");
            if (!(values instanceof List)) {
                return ReturnT.returnFail("参数registryValue为空");
            }
            List<String> list = new ArrayList<>();
            for (Object value : (List<?>) values) {
                list.add(value == null ? null : value.toString());
            }
            return registry(store, body, list, null);
        });
        stub.route("/api/registryRemove", request -> {
            Map<String, Object> body = request.bodyMap();
            String group = (String) body.get("registryGroup");
            String appName = (String) body.get("registryKey");
            String value = (String) body.get("registryValue");
            if (EXECUTOR.equals(group)) {
                Map<String, JobGroupServerVO> servers = store.executors.get(appName);
                if (servers != null) {
                    servers.remove(value);
                }
            }
            else if (JOBHANDLER.equals(group)) {
                store.handlers(appName).remove(value);
            }
            else {
                return ReturnT.returnFail("参数registryGroup无效：" + group);
            }
            return ReturnT.SUCCESS;
        });
        stub.route("/api/findExecutor", request -> {
            JobGroupVO group = store.groups.get(request.required("appName"));
            if (group == null) {
                return ReturnT.returnFail("执行器不存在：" + request.param("appName"));
            }
            JobGroupWithServerVO found = new JobGroupWithServerVO();
            found.initJobGroup(JobRoutes.view(store, group));
            Map<String, JobGroupServerVO> servers = store.executors.get(group.getAppName());
            found.setServerMap(new LinkedHashMap<String, JobGroupServerVO>());
            if (servers != null) {
                synchronized (servers) {
                    found.getServerMap().putAll(servers);
                }
            }
            return found;
        });
        stub.route("/api/findScheduler", request -> {
            if (!store.schedulerName().equals(request.required("appName"))) {
                return ReturnT.returnFail("调度服务不存在：" + request.param("appName"));
            }
            JobSchedulerVO scheduler = new JobSchedulerVO();
            scheduler.setRegistryList(new ArrayList<>(Collections.singletonList(store.baseUrl())));
            return scheduler;
        });
        stub.route("/api/onExecutorStart", request -> {
            // A restarted executor has lost what it was running: its open logs are marked lost.
            String appName = request.required("appName");
            String host = request.required("host");
            for (JobLogVO log : store.logs.values()) {
                if (appName.equals(log.getGroupName()) && log.getHandleCode() == HandleCode.EXECUTE_INIT
                        && log.getExecutorAddress() != null && log.getExecutorAddress().contains(host)) {
                    log.setHandleCode(HandleCode.JOB_LOSED);
                    log.setHandleMsg("执行器重启，任务丢失");
                    log.setHandleTime(new Date());
                }
            }
            return ReturnT.SUCCESS;
        });
        stub.route("/api/findAllExecutor", request -> JobRoutes.groupViews(store));
        stub.route("/api/callback", request -> {
            List<HandleCallbackParam> params = request.body(new TypeReference<List<HandleCallbackParam>>() {});
            if (params == null) {
                return ReturnT.returnFail("参数callbackParamList为空");
            }
            for (HandleCallbackParam param : params) {
                for (Consumer<HandleCallbackParam> listener : store.callbackListeners) {
                    listener.accept(param);
                }
            }
            return ReturnT.SUCCESS;
        });
    }

    /**
     * EXECUTOR keeps each address with the load figures sent for it; JOBHANDLER keeps the names.
     */
    private static ReturnT<String> registry(StubStore store, Map<String, Object> body, List<String> values,
            JobGroupServerVO server) {
        String group = (String) body.get("registryGroup");
        String appName = (String) body.get("registryKey");
        if (!StringUtils.hasText(appName)) {
            return ReturnT.returnFail("参数registryKey为空");
        }
        for (String value : values) {
            if (!StringUtils.hasText(value)) {
                return ReturnT.returnFail("参数registryValue为空");
            }
        }
        if (EXECUTOR.equals(group)) {
            Map<String, JobGroupServerVO> servers = store.executors.computeIfAbsent(appName,
                    k -> Collections.synchronizedMap(new LinkedHashMap<String, JobGroupServerVO>()));
            for (String address : values) {
                JobGroupServerVO vo = server == null ? new JobGroupServerVO() : server;
                if (vo.getHost() == null) {
                    vo.setHost(address);
                }
                vo.setAppName(appName);
                servers.put(address, vo);
            }
        }
        else if (JOBHANDLER.equals(group)) {
            store.handlers(appName).addAll(values);
        }
        else {
            return ReturnT.returnFail("参数registryGroup无效：" + group);
        }
        return ReturnT.SUCCESS;
    }
}
