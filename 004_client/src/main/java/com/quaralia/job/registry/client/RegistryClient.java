/*
 * Sends registration, batch registration and removal requests, plus executor and scheduler
 * lookups, to one or more admin servers over HTTP with JSON bodies or query strings. The
 * constructor splits the address list and normalises each entry once. Every public method then
 * checks its arguments, builds a relative path, and hands it to url(), which passes the path and
 * the address array to RemotingUtil.loadBalanceUrls. The resulting call goes out with the shared
 * access token and timeouts. Argument errors return a failed ReturnT without any network call.
 */
package com.quaralia.job.registry.client;

import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobGroupWithServerVO;
import com.quaralia.job.common.vo.JobSchedulerVO;
import com.quaralia.job.common.vo.ReturnT;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * admin-client注册
 */
public class RegistryClient {

    /**
     * Both timeouts stay at the int default of 0 unless the constructor receives a positive value,
     * and are passed unchanged to every request.
     */
    private int connectTimeout;
    private int readTimeout;

    /**
     * Each entry ends with "/", so the relative paths used below carry no leading slash.
     */
    private String[] addresses;
    private String accessToken;

    public RegistryClient(String addresses, String accessToken, int connectTimeout, int readTimeout) {
        this.accessToken = accessToken;
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
        String[] addressArr = addresses.trim().split(",");
        for (int i = 0; i < addressArr.length; i++) {
            if (!addressArr[i].endsWith("/")) {
                addressArr[i] = addressArr[i] + "/";
            }
        }
        this.addresses = addressArr;
    }

    /**
     * 单个注册
     */
    public ReturnT<String> registry(String registryGroup, String registryKey, String registryValue, String extendInfo) {
        // Checks run in order and the first blank argument decides the failure message.
        if (!StringUtils.hasText(registryGroup)) {
            return ReturnT.returnFail("参数registryGroup为空");
        }
        if (!StringUtils.hasText(registryKey)) {
            return ReturnT.returnFail("参数registryKey为空");
        }
        if (!StringUtils.hasText(registryValue)) {
            return ReturnT.returnFail("参数registryValue为空");
        }

        Map<String, String> map = new HashMap<>();
        map.put("registryGroup", registryGroup);
        map.put("registryKey", registryKey);
        map.put("registryValue", registryValue);
        // extendInfo is optional and is left out of the JSON entirely when blank.
        if (StringUtils.hasText(extendInfo)) {
            map.put("extendInfo", extendInfo);
        }
        return RemotingUtil.doPostReturnT(String.class, url("api/registry"), accessToken, JacksonUtil.writeValueAsString(map), connectTimeout, readTimeout);
    }

    public ReturnT<String> batchRegistry(String registryGroup, String registryKey, String[] registryValues) {
        if (!StringUtils.hasText(registryGroup)) {
            return ReturnT.returnFail("参数registryGroup为空");
        }
        if (!StringUtils.hasText(registryKey)) {
            return ReturnT.returnFail("参数registryKey为空");
        }
        // A null or empty array is rejected before any entry is examined.
        if (registryValues == null || registryValues.length == 0) {
            return ReturnT.returnFail("参数registryValues为空");
        }
        for (String registryValue : registryValues) {
            if (!StringUtils.hasText(registryValue)) {
                return ReturnT.returnFail("参数registryValues异常，存在空值");
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("registryGroup", registryGroup);
        data.put("registryKey", registryKey);
        // The list is sent under the singular key "registryValue", the same key that registry()
        // uses for a single value.
        data.put("registryValue", Arrays.asList(registryValues));

        return RemotingUtil.doPostReturnT(String.class, url("api/batchRegistry"), accessToken, JacksonUtil.writeValueAsString(data), connectTimeout, readTimeout);
    }

    /**
     * Takes the same three required arguments as registry() but no extendInfo, posting to the
     * removal endpoint.
     */
    public ReturnT<String> registryRemove(String registryGroup, String registryKey, String registryValue) {
        if (!StringUtils.hasText(registryGroup)) {
            return ReturnT.returnFail("参数registryGroup为空");
        }
        if (!StringUtils.hasText(registryKey)) {
            return ReturnT.returnFail("参数registryKey为空");
        }
        if (!StringUtils.hasText(registryValue)) {
            return ReturnT.returnFail("参数registryValue为空");
        }

        Map<String, String> map = new HashMap<>();
        map.put("registryGroup", registryGroup);
        map.put("registryKey", registryKey);
        map.put("registryValue", registryValue);

        return RemotingUtil.doPostReturnT(String.class, url("api/registryRemove"), accessToken, JacksonUtil.writeValueAsString(map), connectTimeout, readTimeout);
    }

    /**
     * 根据appName查找执行器
     */
    public ReturnT<JobGroupWithServerVO> findExecutor(String appName) {
        if (!StringUtils.hasText(appName)) {
            return ReturnT.returnFail("接口调用前校验，参数appName为空");
        }
        return RemotingUtil.doGetReturnT(JobGroupWithServerVO.class, url("api/findExecutor?appName=" + appName), accessToken, connectTimeout, readTimeout);
    }

    public ReturnT<JobSchedulerVO> findScheduler(String appName) {
        if (!StringUtils.hasText(appName)) {
            return ReturnT.returnFail("接口调用前校验，参数appName为空");
        }
        return RemotingUtil.doGetReturnT(JobSchedulerVO.class, url("api/findScheduler?appName=" + appName), accessToken, connectTimeout, readTimeout);
    }

    public ReturnT<String> onExecutorStart(String appName, String host) {
        if (!StringUtils.hasText(appName)) {
            return ReturnT.returnFail("接口调用前校验，参数appName为空");
        }
        if (!StringUtils.hasText(host)) {
            return ReturnT.returnFail("接口调用前校验，参数host为空");
        }
        // Both values are concatenated into the query string as given.
        return RemotingUtil.doGetReturnT(String.class, url("api/onExecutorStart?appName=" + appName + "&host=" + host), accessToken, connectTimeout, readTimeout);
    }

    /**
     * 获取所有已注册执行器
     */
    public ReturnT<List<JobGroupVO>> findAllExecutor() {
        // Fetches the raw body first because the generic List payload cannot be expressed as the
        // Class argument the other calls pass.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url("api/findAllExecutor"), accessToken, connectTimeout, readTimeout);
        if (!httpRtn.success()) {
            // Keeps the transport failure's code and message instead of replacing them.
            return ReturnT.customFail(httpRtn.getCode(), httpRtn.getMsg());
        }
        // The anonymous TypeReference subclass preserves the full generic type, so the elements
        // deserialize as JobGroupVO.
        return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<List<JobGroupVO>>>() {
        });
    }

    private String url(String path) {
        return RemotingUtil.loadBalanceUrls(path, addresses);
    }

}
