/*
 * Exposes a scheduler's HTTP endpoints as Java methods that each return a ReturnT. The endpoints
 * cover jobs and their logs under /jobinfo and /joblog, DAG definitions, operations, versions,
 * instances and charts under /dag, statistics under /statis and cycle jobs under /cycle. A client
 * is built from a comma-separated address list, a token and two timeouts, and these fields are the
 * only state that the calls share and read. Most methods first check their arguments and return a
 * failed ReturnT without sending anything, then build either a path with query parameters or a
 * JSON body and resolve it to a full URL through url(). Single values come back through
 * RemotingUtil.doGetReturnT or doPostReturnT with a Class; lists and pages are fetched as raw text
 * with doGet or doPost and parsed by JacksonUtil against a TypeReference.
 */
package com.quaralia.job.sdk;

import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.CycleJobInfoVO;
import com.quaralia.job.common.vo.DagEdgeInstanceVO;
import com.quaralia.job.common.vo.DagEdgeVO;
import com.quaralia.job.common.vo.DagEdgeVersionVO;
import com.quaralia.job.common.vo.DagInstanceVO;
import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.DagTaskVO;
import com.quaralia.job.common.vo.DagTaskVersionVO;
import com.quaralia.job.common.vo.DagVersionVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.JobInstanceAndInfoVO;
import com.quaralia.job.common.vo.JobInstanceBatchVO;
import com.quaralia.job.common.vo.JobInstanceVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.JobStatisLogInstanceVO;
import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one set of connection settings and sends every request with them. Argument problems found
 * inside the methods come back as failed ReturnT values built by ReturnT.returnFail rather than as
 * exceptions; only blank addresses, in the constructor or the setter, throw a RuntimeException.
 */
public class EpointJobClient {
    /**
     * Passed unchanged to every RemotingUtil call. The four-argument constructor only assigns it
     * when the argument is positive, so a zero or negative value leaves the int default of 0. No
     * setter exists, so it is fixed once the client is built.
     */
    private int connectTimeout;
    /**
     * Treated like connectTimeout: assigned only when positive, otherwise left at 0, and handed to
     * every RemotingUtil call.
     */
    private int readTimeout;
    /**
     * The normalised, comma-joined form of the addresses, with one trailing slash removed from
     * each entry. Only the getter reads it; requests use schedulerAddressArray instead.
     */
    private String schedulerAddresses;
    /**
     * The per-address array that url() hands to RemotingUtil.loadBalanceUrls for each request. The
     * setter replaces it with a new array rather than changing elements in place.
     */
    private String[] schedulerAddressArray;
    /**
     * Sent as the token argument on every RemotingUtil call. No method checks it, so a null token
     * is stored and passed on as is.
     */
    private String schedulerToken;

    /**
     * @param schedulerAddresses：地址可以是一个，也可以是多个（,隔开）
     */
    public EpointJobClient(String schedulerAddresses, String schedulerToken) {
        // Fills both timeouts with RemotingUtil's default constants and delegates to the
        // four-argument constructor, where the address parsing happens.
        this(schedulerAddresses, schedulerToken, RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND, RemotingUtil.DEFAULT_READ_TIMEOUT_SECOND);
    }

    /**
     * @param schedulerAddresses：地址可以是一个，也可以是多个（,隔开）
     */
    public EpointJobClient(String schedulerAddresses, String schedulerToken, int readTimeout) {
        // Keeps RemotingUtil's default connect timeout and takes the read timeout from the caller.
        // A non-positive readTimeout here leaves the field at 0 and does not fall back to the
        // default.
        this(schedulerAddresses, schedulerToken, RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND, readTimeout);
    }

    /**
     * @param schedulerAddresses：地址可以是一个，也可以是多个（,隔开）
     */
    public EpointJobClient(String schedulerAddresses, String schedulerToken, int connectTimeout, int readTimeout) {
        // The blank check runs before any field is assigned, so a rejected call never produces a
        // partly built client.
        if (!StringUtils.hasText(schedulerAddresses)) {
            throw new RuntimeException("schedulerAddresses is blank");
        }
        // The token is stored without any check, unlike the addresses.
        this.schedulerToken = schedulerToken;
        // Only the delegating constructors supply RemotingUtil defaults. A caller who passes 0 or
        // -1 here directly ends up with a timeout field of 0.
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }

        // 处理地址
        String[] addressArr = schedulerAddresses.trim().split(",");
        // The parameter is reused as the buffer for the normalised string, which the field
        // receives at the end of the constructor.
        schedulerAddresses = "";
        for (int i = 0; i < addressArr.length; i++) {
            if (addressArr[i].endsWith("/")) {
                addressArr[i] = addressArr[i].substring(0, addressArr[i].length() - 1);
            }

            schedulerAddresses += addressArr[i];
            if (i < addressArr.length - 1) {
                schedulerAddresses += ",";
            }
        }
        // The array and the joined string are built from the same cleaned entries, so the getter
        // shows exactly the addresses that url() uses.
        this.schedulerAddressArray = addressArr;
        this.schedulerAddresses = schedulerAddresses;
    }

    /**
     * Serialises the whole JobInfoVO to JSON and POSTs it to /jobinfo/add, reading the reply
     * content as a String. There are three ways to fail before sending: a null job, an exception
     * from the serialiser (its message is appended to the failure text) and a null result from
     * writeValueAsString.
     */
    public ReturnT<String> addJob(JobInfoVO job) {
        if (job == null) {
            return ReturnT.returnFail("接口调用前校验，参数job为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(job);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数job异常：" + e.getMessage());
        }
        // A serialiser that returns null instead of throwing is caught here, so an empty or null
        // body is never posted.
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数job异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/jobinfo/add"), schedulerToken, body, connectTimeout,
                readTimeout);
    }

    /**
     * Sends jobGuid as a GET query parameter. Any value that StringUtils.hasText refuses is
     * rejected before the request is made.
     */
    public ReturnT<String> removeJob(String jobGuid) {
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/jobinfo/remove?jobGuid=" + jobGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * Follows the same checks and serialisation as addJob but posts to /jobinfo/update. A change
     * to how jobs are serialised has to be made in both methods.
     */
    public ReturnT<String> updateJob(JobInfoVO job) {
        if (job == null) {
            return ReturnT.returnFail("接口调用前校验，参数job为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(job);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数job异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数job异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/jobinfo/update"), schedulerToken, body, connectTimeout,
                readTimeout);
    }

    /**
     * The reply content is mapped straight to JobInfoVO by passing the class to doGetReturnT.
     */
    public ReturnT<JobInfoVO> findJob(String jobGuid) {
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        return RemotingUtil.doGetReturnT(JobInfoVO.class, url("/jobinfo/find?jobGuid=" + jobGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * Turns a comma-separated id string into a JSON array body and POSTs it to /jobinfo/findList.
     * For example, "g1,g2" is sent as ["g1","g2"].
     */
    public ReturnT<List<JobInfoVO>> findJobs(String jobGuids) {
        if (!StringUtils.hasText(jobGuids)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuids为空");
        }
        // String.split removes trailing empty strings, so an input made only of commas, such as
        // ",,", passes the hasText check but gives an array of length 0. The next check catches
        // that case.
        String[] jobGuidArray = jobGuids.split(",");
        if (jobGuidArray == null || jobGuidArray.length == 0) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuids为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(jobGuidArray);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuids异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuids异常");
        }
        // doPost
        ReturnT<String> httpRtn = RemotingUtil.doPost(url("/jobinfo/findList"), schedulerToken, body, connectTimeout,
                readTimeout);
        // On a transport-level failure, the code and message are copied into a failed ReturnT of
        // the list type via customFail. The raw content is dropped.
        if (!httpRtn.success()) {
            return ReturnT.customFail(httpRtn.getCode(), httpRtn.getMsg());
        }
        // The content holds a full ReturnT JSON envelope. The anonymous TypeReference subclass
        // keeps the generic type at runtime, so the list elements become JobInfoVO objects instead
        // of maps.
        return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<List<JobInfoVO>>>() {});
    }

    /**
     * Every non-null filter becomes one query parameter. An empty string counts as present and is
     * sent as an empty value, and values are concatenated without encoding.
     */
    public ReturnT<PageData<JobInfoVO>> pageJobList(Integer start, Integer length, String groupName,
            Integer triggerStatus, String jobDesc, String executorHandler, String author) {
        // do get page
        String path = "/jobinfo/pageList";
        // Each appended parameter starts with '&'. This lets the path be finished by dropping a
        // single leading character, whichever parameters are present.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (groupName != null) {
            query += "&groupName=" + groupName;
        }
        if (triggerStatus != null) {
            query += "&triggerStatus=" + triggerStatus;
        }
        if (jobDesc != null) {
            query += "&jobDesc=" + jobDesc;
        }
        if (executorHandler != null) {
            query += "&executorHandler=" + executorHandler;
        }
        if (author != null) {
            query += "&author=" + author;
        }
        // For example, start=0, length=20 and author="x" build "&start=0&length=20&author=x", and
        // the path becomes "/jobinfo/pageList?start=0&length=20&author=x". With every argument
        // null, query stays empty and no '?' is added.
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // doGet returns the raw body text in content, which the success branch parses as a paged
        // envelope.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<PageData<JobInfoVO>>>() {});
        }
        else {
            // This failure path uses the (code, msg) constructor, while findJobs uses customFail.
            // Either way the caller receives the transport code and message with no content.
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }

    }

    /**
     * Starts the job with a GET to /jobinfo/start. The single argument is checked for text first.
     */
    public ReturnT<String> startJob(String jobGuid) {
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/jobinfo/start?jobGuid=" + jobGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * Mirrors startJob against /jobinfo/stop.
     */
    public ReturnT<String> stopJob(String jobGuid) {
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/jobinfo/stop?jobGuid=" + jobGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * POSTs a JSON object built from a HashMap, so the key order in the body is not fixed. jobGuid
     * is always present in the object.
     */
    public ReturnT<String> triggerJob(String jobGuid, String executorParam) {
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doPost
        String body = "";
        Map<String, String> params = new HashMap<>();
        params.put("jobGuid", jobGuid);
        // A blank executorParam is left out of the object instead of being sent as an empty value.
        if (StringUtils.hasText(executorParam)) {
            params.put("executorParam", executorParam);
        }
        body = JacksonUtil.writeValueAsString(params);
        return RemotingUtil.doPostReturnT(String.class, url("/jobinfo/trigger"), schedulerToken, body, connectTimeout,
                readTimeout);
    }

    /**
     * The numeric logId goes into the query string. Only null is rejected; zero or negative ids
     * are sent as they are.
     */
    public ReturnT<String> retryJob(Long logId) {
        if (logId == null) {
            return ReturnT.returnFail("接口调用前校验，参数id为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/jobinfo/retry?logId=" + logId), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * Works like retryJob but targets /jobinfo/kill.
     */
    public ReturnT<String> killJob(Long logId) {
        if (logId == null) {
            return ReturnT.returnFail("接口调用前校验，参数id为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/jobinfo/kill?logId=" + logId), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 查询某条调度日志的详细信息
     * 
     * @param logId
     *            日志id
     * @return 调度日志
     */
    public ReturnT<JobLogVO> findLog(Long logId) {
        // Only null is checked before the GET to /joblog/find; the result is mapped to JobLogVO.
        if (logId == null) {
            return ReturnT.returnFail("接口调用前校验，参数logId为空");
        }
        return RemotingUtil.doGetReturnT(JobLogVO.class, url("/joblog/find?logId=" + logId), schedulerToken,
                connectTimeout, readTimeout);
    }

    public ReturnT<PageData<JobLogVO>> pageLogList(Integer start, Integer length, Long logId, String jobGuid,
            String groupName, String triggerType, Integer logStatus, Date startTime, Date endTime) {
        // Delegates with sourceLog set to null, so this overload never adds a sourceLog parameter.
        return pageLogList(start, length, logId, jobGuid, groupName, triggerType, logStatus, startTime, endTime, null);
    }

    /**
     * 分页查询调度日志列表
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param logId
     *            调度日志id
     * @param jobGuid
     *            任务标识
     * @param groupName
     *            任务组名
     * @param triggerType
     *            触发类型，取值JobTriggerTypeEnum
     * @param logStatus
     *            调度日志状态，取值JobLogStatusEnum
     * @param startTime
     *            触发开始时间
     * @param endTime
     *            触发结束时间
     * @param sourceLog
     *            上游调度日志id
     * @return
     */
    public ReturnT<PageData<JobLogVO>> pageLogList(Integer start, Integer length, Long logId, String jobGuid,
            String groupName, String triggerType, Integer logStatus, Date startTime, Date endTime, Long sourceLog) {
        // do get page
        String path = "/joblog/pageList";
        // Builds the same '&'-prefixed query as the other page methods. The order is start,
        // length, logId, jobGuid, groupName, triggerType, logStatus, the two times and sourceLog.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (logId != null) {
            query += "&logId=" + logId;
        }
        if (jobGuid != null) {
            query += "&jobGuid=" + jobGuid;
        }
        if (groupName != null) {
            query += "&groupName=" + groupName;
        }
        if (triggerType != null) {
            query += "&triggerType=" + triggerType;
        }
        if (logStatus != null) {
            query += "&logStatus=" + logStatus;
        }
        // Both time bounds are turned into text with DateUtil.formatTransferDateTime, the
        // formatter this file uses for date-time filters.
        if (startTime != null) {
            query += "&startTime=" + DateUtil.formatTransferDateTime(startTime);
        }
        if (endTime != null) {
            query += "&endTime=" + DateUtil.formatTransferDateTime(endTime);
        }
        if (sourceLog != null) {
            query += "&sourceLog=" + sourceLog;
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // The paged JobLogVO envelope is parsed from the raw content only when the transport call
        // succeeded.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<PageData<JobLogVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 滚动获取指定调度日志下的执行日志内容
     * 
     * @param logId
     *            调度日志id
     * @param fromLineNum
     *            从第几行开始
     * @return LogResult.fromLineNum：滚动后的开始行 LogResult.toLineNum：滚动后的结束行
     *         LogResult.logContent：执行日志内容 LogResult.isEnd：是否执行完毕
     *         LogResult.startTime：开始时间
     */
    public ReturnT<LogResult> executorLogCat(Long logId, Integer fromLineNum) {
        // Fetches a slice of executor log text starting at fromLineNum. The caller can page
        // through the log by feeding the returned line position back in.
        if (logId == null) {
            return ReturnT.returnFail("接口调用前校验，参数logId为空");
        }
        // A missing line number starts from 1. Zero or negative values are not corrected and are
        // sent unchanged.
        if (fromLineNum == null) {
            fromLineNum = 1;
        }
        // doGet
        return RemotingUtil.doGetReturnT(LogResult.class,
                url("/joblog/executorLogCat?logId=" + logId + "&fromLineNum=" + fromLineNum), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 清理日志数据
     * 
     * @param groupName
     *            任务组名
     * @param jobGuid
     *            任务标识，如果是任务组清理，为空字符串
     * @param type
     *            清理类型
     * @return 操作结果
     */
    public ReturnT<String> clearLog(String groupName, String jobGuid, int type) {
        // Null arguments become empty strings, so the groupName and jobGuid keys are always
        // present in the query, even with empty values.
        if (groupName == null) {
            groupName = "";
        }
        if (jobGuid == null) {
            jobGuid = "";
        }
        // type is a primitive int and is always sent, so there is no missing-type case here.
        return RemotingUtil.doGetReturnT(String.class,
                url("/joblog/clearLog?groupName=" + groupName + "&jobGuid=" + jobGuid + "&type=" + type), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 新增流程任务
     * 
     * @param process
     *            流程任务信息
     * @return jobGuid
     */
    public ReturnT<String> addProcess(DagProcessVO process) {
        // Same three-exit validation and serialisation as addJob, applied to a DagProcessVO and
        // posted to /dag/definition/addProcess.
        if (process == null) {
            return ReturnT.returnFail("接口调用前校验，参数process为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(process);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数process异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数process异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/dag/definition/addProcess"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 删除流程任务
     * 
     * @param dagGuid
     *            要删除的流程任务标识
     * @return
     */
    public ReturnT<String> removeProcess(String dagGuid) {
        // Removes a process by GET to /dag/definition/removeProcess after the text check on
        // dagGuid.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/definition/removeProcess?dagGuid=" + dagGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 更新流程任务
     * 
     * @param process
     *            流程任务信息
     * @return
     */
    public ReturnT<String> updateProcess(DagProcessVO process) {
        // Same body handling as addProcess but posts to /dag/definition/updateProcess.
        if (process == null) {
            return ReturnT.returnFail("接口调用前校验，参数process为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(process);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数process异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数process异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/dag/definition/updateProcess"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 查询某条流程任务的详细信息
     * 
     * @param dagGuid
     *            流程任务id
     * @return
     */
    public ReturnT<DagProcessVO> findProcess(String dagGuid) {
        // The reply is mapped directly to DagProcessVO via doGetReturnT.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagGuid为空");
        }
        return RemotingUtil.doGetReturnT(DagProcessVO.class, url("/dag/definition/findProcess?dagGuid=" + dagGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 查询流程列表
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param triggerStatus
     *            流程任务当前状态，取值JobTriggerStatusEnum
     * @param dagType
     *            流程任务类型
     * @param dagName
     *            标题名称
     * @param author
     *            负责人
     * @return
     */
    public ReturnT<PageData<DagProcessVO>> pageProcessList(Integer start, Integer length, Integer triggerStatus,
            Integer dagType, String dagName, String author) {
        // do get page
        String path = "/dag/definition/pageProcessList";
        // Parameters are appended in the order start, length, triggerStatus, dagName, dagType,
        // author. This differs from the method's own parameter order, with dagName before dagType.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (triggerStatus != null) {
            query += "&triggerStatus=" + triggerStatus;
        }
        if (dagName != null) {
            query += "&dagName=" + dagName;
        }
        if (dagType != null) {
            query += "&dagType=" + dagType;
        }
        if (author != null) {
            query += "&author=" + author;
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // Parsed into PageData of DagProcessVO only after a successful transport call; otherwise
        // only the code and message are returned.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<PageData<DagProcessVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 刷新流程树
     * 
     * @param dagGuid
     *            流程任务id
     * @return
     */
    public ReturnT<String> refreshProcess(String dagGuid) {
        // A GET with dagGuid to /dag/definition/refreshProcess; the reply content is returned as a
        // String.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/definition/refreshProcess?dagGuid=" + dagGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 新增流程任务节点
     * 
     * @param task
     *            节点信息
     * @return dagTaskGuid
     */
    public ReturnT<String> addDagTask(DagTaskVO task) {
        // Serialises a DagTaskVO and posts it to /dag/definition/addTask, using the same three
        // failure exits as the other add methods.
        if (task == null) {
            return ReturnT.returnFail("接口调用前校验，参数task为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(task);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数task异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数task异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/dag/definition/addTask"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 复制流程任务节点
     * 
     * @param dagTaskGuid
     *            dagTaskGuid
     * @return dagTaskGuid
     */
    public ReturnT<String> copyDagTask(String dagTaskGuid) {
        // Only the source node id is sent, to /dag/definition/copyTask; the reply content is read
        // as a String.
        if (!StringUtils.hasText(dagTaskGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/definition/copyTask?dagTaskGuid=" + dagTaskGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 删除流程任务节点
     * 
     * @param dagTaskGuid
     *            dagTaskGuid
     * @return
     */
    public ReturnT<String> removeDagTask(String dagTaskGuid) {
        // Removes a node with a GET to /dag/definition/removeTask.
        if (!StringUtils.hasText(dagTaskGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/definition/removeTask?dagTaskGuid=" + dagTaskGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 更新流程任务节点
     * 
     * @param task
     *            节点信息
     * @return
     */
    public ReturnT<String> updateDagTask(DagTaskVO task) {
        // Same body handling as addDagTask, posted to /dag/definition/updateTask.
        if (task == null) {
            return ReturnT.returnFail("接口调用前校验，参数task为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(task);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数task异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数task异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/dag/definition/updateTask"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 查询某条流程任务节点的详细信息
     * 
     * @param dagTaskGuid
     *            dagTaskGuid
     * @return
     */
    public ReturnT<DagTaskVO> findDagTask(String dagTaskGuid) {
        // The node details are mapped straight to DagTaskVO.
        if (!StringUtils.hasText(dagTaskGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskGuid为空");
        }
        return RemotingUtil.doGetReturnT(DagTaskVO.class, url("/dag/definition/findTask?dagTaskGuid=" + dagTaskGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 新增流程任务节点关联
     * 
     * @param edge
     *            节点关联信息
     * @return dagEdgeGuid
     */
    public ReturnT<String> addDagEdge(DagEdgeVO edge) {
        // Serialises a DagEdgeVO and posts it to /dag/definition/addEdge after the null and
        // serialisation checks.
        if (edge == null) {
            return ReturnT.returnFail("接口调用前校验，参数edge为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(edge);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数edge异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数edge异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/dag/definition/addEdge"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 删除流程任务节点关联
     * 
     * @param dagEdgeGuid
     *            dagEdgeGuid
     * @return
     */
    public ReturnT<String> removeDagEdge(String dagEdgeGuid) {
        // A GET to /dag/definition/removeEdge, keyed by dagEdgeGuid.
        if (!StringUtils.hasText(dagEdgeGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagEdgeGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/definition/removeEdge?dagEdgeGuid=" + dagEdgeGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 更新流程任务节点关联
     * 
     * @param edge
     *            节点关联信息
     * @return
     */
    public ReturnT<String> updateDagEdge(DagEdgeVO edge) {
        // Same body handling as addDagEdge, posted to /dag/definition/updateEdge.
        if (edge == null) {
            return ReturnT.returnFail("接口调用前校验，参数edge为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(edge);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数edge异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数edge异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/dag/definition/updateEdge"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 查询某条流程任务节点关联的详细信息
     * 
     * @param dagEdgeGuid
     *            dagEdgeGuid
     * @return
     */
    public ReturnT<DagEdgeVO> findDagEdge(String dagEdgeGuid) {
        // The edge details are mapped straight to DagEdgeVO.
        if (!StringUtils.hasText(dagEdgeGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagEdgeGuid为空");
        }
        return RemotingUtil.doGetReturnT(DagEdgeVO.class, url("/dag/definition/findEdge?dagEdgeGuid=" + dagEdgeGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 启动流程任务
     * 
     * @param dagGuid
     *            流程任务标识
     * @return
     */
    public ReturnT<String> startDagProcess(String dagGuid) {
        // Process start and stop go to /dag/operation, not to /dag/definition as the editing calls
        // do.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/operation/start?dagGuid=" + dagGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 停止流程任务
     * 
     * @param dagGuid
     *            流程任务标识
     * @return
     */
    public ReturnT<String> stopDagProcess(String dagGuid) {
        // Mirrors startDagProcess against /dag/operation/stop.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/operation/stop?dagGuid=" + dagGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 生成本分类下一天的流程任务
     * 
     * @param dagGuid
     *            流程任务标识
     * @param categoryField
     *            类别标识
     * @param dailyDagDate
     *            流程任务日期
     * @return
     */
    public ReturnT<String> createDailyProcess(String dagGuid, String categoryField, String dailyDagDate) {
        // Only dagGuid is checked. dailyDagDate is concatenated into the path exactly as it is
        // given, and categoryField is added only when it has text.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // do create
        String path = "/dag/operation/createDailyProcess?dagGuid=" + dagGuid + "&dailyDagDate=" + dailyDagDate;
        // For example, dagGuid "d1", dailyDagDate "2020-01-01" and categoryField "c" give
        // "/dag/operation/createDailyProcess?dagGuid=d1&dailyDagDate=2020-01-01&categoryField=c".
        if (StringUtils.hasText(categoryField)) {
            path = path + "&categoryField=";
            path = path + categoryField;
        }
        return RemotingUtil.doGetReturnT(String.class, url(path), schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 执行流程
     * 
     * @param dagGuid
     *            流程任务标识
     * @param executorParam
     *            流程任务参数
     * @return
     */
    public ReturnT<String> triggerDagProcess(String dagGuid, String executorParam) {
        // Delegates with a null category and a null date, so the posted object holds only dagGuid
        // and, if it has text, executorParam.
        return triggerDagProcess(dagGuid, null, null, executorParam);
    }

    /**
     * 执行流程
     * 
     * @param dagGuid
     *            流程任务标识
     * @param categoryField
     *            类别标识
     * @param dailyDagDate
     *            分区日期
     * @param executorParam
     *            流程任务参数
     * @return
     */
    public ReturnT<String> triggerDagProcess(String dagGuid, String categoryField, Date dailyDagDate,
            String executorParam) {
        // The trigger is posted as a JSON object. Each optional value is added only when present,
        // so absent values never appear as empty keys.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // do trigger
        Map<String, String> params = new HashMap<>();
        params.put("dagGuid", dagGuid);
        if (StringUtils.hasText(categoryField)) {
            params.put("categoryField", categoryField);
        }
        // The partition date is turned into text with DateUtil.formatDate here, while the
        // time-range filters in this file use formatTransferDateTime.
        if (dailyDagDate != null) {
            params.put("dailyDagDate", DateUtil.formatDate(dailyDagDate));
        }
        if (StringUtils.hasText(executorParam)) {
            params.put("executorParam", executorParam);
        }
        // The map is serialised inline at the call, without the try/catch used by the add and
        // update methods.
        return RemotingUtil.doPostReturnT(String.class, url("/dag/operation/triggerProcess"), schedulerToken,
                JacksonUtil.writeValueAsString(params), connectTimeout, readTimeout);
    }

    /**
     * 执行流程任务节点
     * 
     * @param dagTaskVersionGuid
     *            任务版本标识
     * @param dagInstanceGuid
     *            流程任务实例
     * @param checkCondition
     *            是否检验触发条件
     * @param executorParam
     *            任务参数
     * @return
     */
    public ReturnT<String> activateDagTask(String dagTaskVersionGuid, String dagInstanceGuid, boolean checkCondition,
            String executorParam) {
        // Both ids are required. The order of the checks decides which failure message comes back
        // when both are missing: the one for dagTaskVersionGuid.
        if (!StringUtils.hasText(dagTaskVersionGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskVersionGuid为空");
        }
        if (!StringUtils.hasText(dagInstanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagInstanceGuid为空");
        }
        // doPost
        String body = "";
        Map<String, String> params = new HashMap<>();
        params.put("dagTaskVersionGuid", dagTaskVersionGuid);
        params.put("dagInstanceGuid", dagInstanceGuid);
        // The boolean is sent as the string "1" or "0" under the key checkFlag, not under the
        // parameter's own name.
        params.put("checkFlag", checkCondition ? "1" : "0");
        if (StringUtils.hasText(executorParam)) {
            params.put("executorParam", executorParam);
        }
        body = JacksonUtil.writeValueAsString(params);
        return RemotingUtil.doPostReturnT(String.class, url("/dag/operation/activateTask"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 临时执行流程任务节点
     * 
     * @param dagTaskGuid
     *            任务标识
     * @param executorParam
     *            任务参数
     * @return
     */
    public ReturnT<String> triggerDagTask(String dagTaskGuid, String executorParam) {
        // Posts dagTaskGuid and an optional executorParam to /dag/operation/triggerTask. A blank
        // executorParam is omitted from the object.
        if (!StringUtils.hasText(dagTaskGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskGuid为空");
        }
        // doPost
        String body = "";
        Map<String, String> params = new HashMap<>();
        params.put("dagTaskGuid", dagTaskGuid);
        if (StringUtils.hasText(executorParam)) {
            params.put("executorParam", executorParam);
        }
        body = JacksonUtil.writeValueAsString(params);
        return RemotingUtil.doPostReturnT(String.class, url("/dag/operation/triggerTask"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 杀掉正在执行中的流程任务
     * 
     * @param logId
     *            任务执行日志标识
     * @return
     */
    public ReturnT<String> killDagTask(Long logId) {
        // This overload and the String overload call the same /dag/operation/killTask endpoint and
        // differ only in the query key. Java picks the overload at compile time from the argument
        // type, so passing a bare null literal is ambiguous and does not compile.
        if (logId == null) {
            return ReturnT.returnFail("接口调用前校验，参数id为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/operation/killTask?logId=" + logId), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 杀掉正在执行中的流程任务
     * 
     * @param dagTaskInstanceGuid
     *            任务实例标识
     * @return
     */
    public ReturnT<String> killDagTask(String dagTaskInstanceGuid) {
        // Kills by task-instance id, using the dagTaskInstanceGuid query key on the same endpoint.
        if (!StringUtils.hasText(dagTaskInstanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskInstanceGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class,
                url("/dag/operation/killTask?dagTaskInstanceGuid=" + dagTaskInstanceGuid), schedulerToken, connectTimeout,
                readTimeout);
    }

    /**
     * 分页查询流程版本列表
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param dagGuid
     *            流程任务标识
     * @param status
     *            流程任务当前版本状态，取值DagVersionStatusEnum
     * @param dagType
     *            流程任务当前版本类型，取值DagTypeEnum
     * @param dailyDagDate
     *            分区日期
     * @param startTime
     *            上次触发时间
     * @param endTime
     *            下次触发时间
     * @return
     */
    public ReturnT<PageData<DagVersionVO>> pageProcessVersionList(Integer start, Integer length, String dagGuid,
            Integer status, Integer dagType, Date dailyDagDate, Date startTime, Date endTime) {
        // do get page
        String path = "/dag/version/pageProcessList";
        // Builds the version-list query from up to eight filters. Each null filter is skipped.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (dagGuid != null) {
            query += "&dagGuid=" + dagGuid;
        }
        if (status != null) {
            query += "&status=" + status;
        }
        if (dagType != null) {
            query += "&dagType=" + dagType;
        }
        // dailyDagDate uses DateUtil.formatDate, while startTime and endTime below use
        // formatTransferDateTime. The two formatters are used for different kinds of value.
        if (dailyDagDate != null) {
            query += "&dailyDagDate=" + DateUtil.formatDate(dailyDagDate);
        }
        if (startTime != null) {
            query += "&startTime=" + DateUtil.formatTransferDateTime(startTime);
        }
        if (endTime != null) {
            query += "&endTime=" + DateUtil.formatTransferDateTime(endTime);
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // The raw content is parsed into PageData of DagVersionVO only when the transport call
        // succeeded.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<PageData<DagVersionVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 查询某条流程任务版本任务节点的详细信息
     * 
     * @param dagTaskVersionGuid
     *            任务版本标识
     * @return
     */
    public ReturnT<DagTaskVersionVO> findDagTaskVersion(String dagTaskVersionGuid) {
        // Only null is rejected here, not blank text, so an empty or whitespace id is still sent
        // to the server.
        if (dagTaskVersionGuid == null) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskVersionGuid为空");
        }
        return RemotingUtil.doGetReturnT(DagTaskVersionVO.class,
                url("/dag/version/findTask?dagTaskVersionGuid=" + dagTaskVersionGuid), schedulerToken, connectTimeout,
                readTimeout);
    }

    /**
     * 查询某条流程任务版本节点关联的详细信息
     * 
     * @param dagEdgeVersionGuid
     *            节点关联版本标识
     * @return
     */
    public ReturnT<DagEdgeVersionVO> findDagEdgeVersion(String dagEdgeVersionGuid) {
        // Like findDagTaskVersion, only null is checked before the GET.
        if (dagEdgeVersionGuid == null) {
            return ReturnT.returnFail("接口调用前校验，参数dagEdgeVersionGuid为空");
        }
        return RemotingUtil.doGetReturnT(DagEdgeVersionVO.class,
                url("/dag/version/findEdge?dagEdgeVersionGuid=" + dagEdgeVersionGuid), schedulerToken, connectTimeout,
                readTimeout);
    }

    /**
     * 查看某条流程任务实例的详细信息
     * 
     * @param dagInstanceGuid
     *            流程任务实例标识
     * @return
     */
    public ReturnT<DagInstanceVO> findDagProcessInstance(String dagInstanceGuid) {
        // The instance details are mapped straight to DagInstanceVO.
        if (!StringUtils.hasText(dagInstanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagInstanceGuid为空");
        }
        return RemotingUtil.doGetReturnT(DagInstanceVO.class,
                url("/dag/instance/findProcess?dagInstanceGuid=" + dagInstanceGuid), schedulerToken, connectTimeout,
                readTimeout);
    }

    /**
     * 分页查询流程实例列表
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param dagGuid
     *            流程任务标识
     * @param status
     *            流程任务实例当前状态，取值DagInstanceStatusEnum
     * @param startTime
     *            上次触发时间
     * @param endTime
     *            下次触发时间
     * @return
     */
    public ReturnT<PageData<DagInstanceVO>> pageProcessInstanceList(Integer start, Integer length, String dagGuid,
            Integer status, Date startTime, Date endTime) {
        // do get page
        String path = "/dag/instance/pageProcessList";
        // Filters by process id, status and a time window. Both time bounds are formatted with
        // formatTransferDateTime.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (dagGuid != null) {
            query += "&dagGuid=" + dagGuid;
        }
        if (status != null) {
            query += "&status=" + status;
        }
        if (startTime != null) {
            query += "&startTime=" + DateUtil.formatTransferDateTime(startTime);
        }
        if (endTime != null) {
            query += "&endTime=" + DateUtil.formatTransferDateTime(endTime);
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<PageData<DagInstanceVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 查看某个任务实例的信息
     * 
     * @param dagTaskVersionGuid
     *            任务版本标识
     * @param dagInstanceGuid
     *            流程任务实例标识
     * @return
     */
    public ReturnT<List<DagTaskInstanceVO>> findDagTaskInstances(String dagTaskVersionGuid, String dagInstanceGuid) {
        // Both ids must have text, and the version id is checked first. The reply is a list, so it
        // is fetched as raw text and parsed below.
        if (!StringUtils.hasText(dagTaskVersionGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskVersionGuid为空");
        }
        if (!StringUtils.hasText(dagInstanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagInstanceGuid为空");
        }
        // doGet
        ReturnT<String> httpRtn = RemotingUtil.doGet(
                url("/dag/instance/findTasks?dagTaskVersionGuid=" + dagTaskVersionGuid + "&dagInstanceGuid="
                        + dagInstanceGuid),
                schedulerToken, connectTimeout, readTimeout);
        // A transport failure is returned with its code and message and no list.
        if (!httpRtn.success()) {
            return ReturnT.customFail(httpRtn.getCode(), httpRtn.getMsg());
        }
        // The TypeReference keeps List of DagTaskInstanceVO at runtime, so each element is built
        // as that type.
        return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<List<DagTaskInstanceVO>>>() {});
    }

    /**
     * 查看某条流程任务实例日志的详细
     * 
     * @param logId
     *            任务实例日志标识
     * @return
     */
    public ReturnT<DagTaskInstanceVO> findDagTaskInstance(Long logId) {
        // Looks up one task instance by its numeric logId; only null is rejected.
        if (logId == null) {
            return ReturnT.returnFail("接口调用前校验，参数logId为空");
        }
        return RemotingUtil.doGetReturnT(DagTaskInstanceVO.class, url("/dag/instance/findTask?logId=" + logId),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 分页查询任务实例列表
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param logId
     *            任务实例日志标识
     * @param dagTaskInstanceGuid
     *            任务实例标识
     * @param dagTaskGuid
     *            任务标识
     * @param dagInstanceGuid
     *            流程任务实例标识
     * @param groupName
     *            任务组名
     * @param triggerType
     *            任务触发类型，取值TriggerTypeEnum
     * @param logStatus
     *            任务执行结果，取值JobLogStatusEnum
     * @param startTime
     *            触发开始时间
     * @param endTime
     *            触发结束时间
     * @return
     */
    public ReturnT<PageData<DagTaskInstanceVO>> pageTaskInstanceList(Integer start, Integer length, Long logId,
            String dagTaskInstanceGuid, String dagTaskGuid, String dagInstanceGuid, String groupName,
            String triggerType, Integer logStatus, Date startTime, Date endTime) {
        // do get page
        String path = "/dag/instance/pageTaskList";
        // The richest DAG page query, with up to eleven parameters including nine filters. String
        // filters are sent whenever they are not null, even when empty.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (logId != null) {
            query += "&logId=" + logId;
        }
        if (dagTaskInstanceGuid != null) {
            query += "&dagTaskInstanceGuid=" + dagTaskInstanceGuid;
        }
        if (dagTaskGuid != null) {
            query += "&dagTaskGuid=" + dagTaskGuid;
        }
        if (dagInstanceGuid != null) {
            query += "&dagInstanceGuid=" + dagInstanceGuid;
        }
        if (groupName != null) {
            query += "&groupName=" + groupName;
        }
        if (triggerType != null) {
            query += "&triggerType=" + triggerType;
        }
        if (logStatus != null) {
            query += "&logStatus=" + logStatus;
        }
        if (startTime != null) {
            query += "&startTime=" + DateUtil.formatTransferDateTime(startTime);
        }
        if (endTime != null) {
            query += "&endTime=" + DateUtil.formatTransferDateTime(endTime);
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // Parsed into PageData of DagTaskInstanceVO on success; otherwise only the code and
        // message are passed back.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<PageData<DagTaskInstanceVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 查看某个流程连接实例的信息
     * 
     * @param dagEdgeVersionGuid
     *            流程任务节点关联版本标识
     * @param dagInstanceGuid
     *            流程任务实例标识
     * @return
     */
    public ReturnT<DagEdgeInstanceVO> findDagEdgeInstance(String dagEdgeVersionGuid, String dagInstanceGuid) {
        // Both ids are required and are sent together as two query parameters of a single GET.
        if (!StringUtils.hasText(dagEdgeVersionGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagEdgeVersionGuid为空");
        }
        if (!StringUtils.hasText(dagInstanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagInstanceGuid为空");
        }
        // doGet
        return RemotingUtil
                .doGetReturnT(DagEdgeInstanceVO.class,
                        url("/dag/instance/findEdge?dagEdgeVersionGuid=" + dagEdgeVersionGuid + "&dagInstanceGuid="
                                + dagInstanceGuid),
                        schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 滚动获取指定调度日志下的执行日志内容
     * 
     * @param dagTaskInstanceGuid
     *            任务实例标识
     * @param fromLineNum
     *            从第几行开始
     * @return
     */
    public ReturnT<LogResult> executorTaskCat(String dagTaskInstanceGuid, Integer fromLineNum) {
        // Same line-paging rule as executorLogCat, but keyed by the task-instance id on
        // /dag/instance/executorTaskCat.
        if (!StringUtils.hasText(dagTaskInstanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagTaskInstanceGuid为空");
        }
        // A null start line becomes 1. Other values are passed through unchanged.
        if (fromLineNum == null) {
            fromLineNum = 1;
        }
        // doGet
        return RemotingUtil.doGetReturnT(LogResult.class, url(
                "/dag/instance/executorTaskCat?dagTaskInstanceGuid=" + dagTaskInstanceGuid + "&fromLineNum=" + fromLineNum),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 滚动获取指定调度日志下的执行日志内容
     * 
     * @param logId
     *            调度日志id
     * @param fromLineNum
     *            从第几行开始
     * @return LogResult.fromLineNum：滚动后的开始行 LogResult.toLineNum：滚动后的结束行
     *         LogResult.logContent：执行日志内容 LogResult.isEnd：是否执行完毕
     *         LogResult.startTime：开始时间
     */
    public ReturnT<LogResult> executorTaskCat(Long logId, Integer fromLineNum) {
        // Same endpoint as the String overload, keyed by logId instead. As with killDagTask, the
        // argument type selects the overload.
        if (logId == null) {
            return ReturnT.returnFail("接口调用前校验，参数logId为空");
        }
        if (fromLineNum == null) {
            fromLineNum = 1;
        }
        // doGet
        return RemotingUtil.doGetReturnT(LogResult.class,
                url("/dag/instance/executorTaskCat?logId=" + logId + "&fromLineNum=" + fromLineNum), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 查看流程当前信息的图形化数据
     * 
     * @param dagVersionGuid
     *            流程任务版本标识
     * @return
     */
    public ReturnT<String> getDagChartVersion(String dagVersionGuid) {
        // Chart data is returned as the raw String content, with no further parsing.
        if (!StringUtils.hasText(dagVersionGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagVersionGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/chart/version?dagVersionGuid=" + dagVersionGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 查看流程当前设计的图形化数据
     * 
     * @param dagGuid
     *            流程任务标识
     * @return
     */
    public ReturnT<String> getDagChartDesign(String dagGuid) {
        // Returns the design chart for a process as String content.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/chart/design?dagGuid=" + dagGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 保存流程当前设计图形化数据
     * 
     * @param dagGuid
     *            流程任务标识
     * @param chartInfo
     *            图形化数据
     * @return
     */
    public ReturnT<String> saveDagChartDesign(String dagGuid, String chartInfo) {
        // Both the id and the chart content must have text. The chart is not passed through
        // JacksonUtil: it is posted as the body exactly as given, while dagGuid goes in the query.
        if (!StringUtils.hasText(dagGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagGuid为空");
        }
        if (!StringUtils.hasText(chartInfo)) {
            return ReturnT.returnFail("接口调用前校验，参数chartInfo为空");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/dag/chart/save?dagGuid=" + dagGuid), schedulerToken,
                chartInfo, connectTimeout, readTimeout);
    }

    /**
     * 查看流程某个实例当前图形化数据
     * 
     * @param dagInstanceGuid
     *            流程任务实例标识
     * @return
     */
    public ReturnT<String> getDagChartInstance(String dagInstanceGuid) {
        // Returns a single instance's chart as a String.
        if (!StringUtils.hasText(dagInstanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数dagInstanceGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/dag/chart/instance?dagInstanceGuid=" + dagInstanceGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * Every request in this class gets its URL here. The field is read at the time of the call, so
     * addresses changed through the setter apply from the next request onward.
     */
    private String url(String path) {
        return RemotingUtil.loadBalanceUrls(path, schedulerAddressArray);
    }

    // get/set
    public String getSchedulerAddresses() {
        // Returns the normalised, comma-joined addresses, not necessarily the string the caller
        // first passed in.
        return schedulerAddresses;
    }

    /**
     * Rejects blank input with the same exception as the constructor, and routes the next
     * requests to the new addresses, each without its trailing slash.
     */
    public void setSchedulerAddresses(String schedulerAddresses) {
        if (!StringUtils.hasText(schedulerAddresses)) {
            throw new RuntimeException("schedulerAddresses is blank");
        }
        // Uses the same whole-string trim and split as the constructor, including the dropping of
        // trailing empty entries.
        String[] addressArr = schedulerAddresses.trim().split(",");
        for (int i = 0; i < addressArr.length; i++) {
            addressArr[i] = addressArr[i].replaceAll("/$", "");
        }
        this.schedulerAddressArray = addressArr;
        // String.join gives the same comma-separated form as the constructor's manual loop.
        this.schedulerAddresses = String.join(",", addressArr);
    }

    public String getSchedulerToken() {
        return schedulerToken;
    }

    /**
     * The new token is stored without any check and is sent from the next request onward.
     */
    public void setSchedulerToken(String schedulerToken) {
        this.schedulerToken = schedulerToken;
    }

    // 任务统计接口
    /**
     * 分页查询任务统计结果
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param logId
     *            调度日志id
     * @param jobGuid
     *            任务标识
     * @param logStatus
     *            执行结果，取值JobLogStatusEnum
     * @param startTime
     *            触发开始时间
     * @param endTime
     *            触发结束时间
     * @return
     */
    public ReturnT<PageData<JobStatisLogInstanceVO>> pageStatisLogList(Integer start, Integer length, Long logId,
            String jobGuid, Integer logStatus, Date startTime, Date endTime) {
        // do get page
        String path = "/statis/pageStatisLogList";
        // Builds up to seven parameters, with both times formatted by formatTransferDateTime.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (logId != null) {
            query += "&logId=" + logId;
        }
        if (jobGuid != null) {
            query += "&jobGuid=" + jobGuid;
        }
        if (logStatus != null) {
            query += "&logStatus=" + logStatus;
        }
        if (startTime != null) {
            query += "&startTime=" + DateUtil.formatTransferDateTime(startTime);
        }
        if (endTime != null) {
            query += "&endTime=" + DateUtil.formatTransferDateTime(endTime);
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // A successful reply is parsed into PageData of JobStatisLogInstanceVO.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(),
                    new TypeReference<ReturnT<PageData<JobStatisLogInstanceVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 任务调度统计—刷新实例数据
     * 
     * @param startTime
     *            开始时间
     * @return
     */
    public ReturnT<String> refreshLogInstance(Date startTime) {
        // No argument check runs here; startTime goes straight to formatTransferDateTime and into
        // the query. The success content is parsed as a full ReturnT envelope with String content.
        String path = "/statis/refreshLogInstance";
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path + "?startTime=" + DateUtil.formatTransferDateTime(startTime)),
                schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<String>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 刷新某段时间内的分钟级别定时任务
     * 
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @return
     */
    public ReturnT<String> refreshJobStatisMinute(Date startTime, Date endTime) {
        // The path is assigned before the checks. Both bounds are required, and startTime is
        // checked first, which decides the failure message when both are missing.
        String path = "/statis/refreshjobstatisminute";
        if (startTime == null) {
            return ReturnT.returnFail("接口调用前校验，参数startTime为空");
        }
        if (endTime == null) {
            return ReturnT.returnFail("接口调用前校验，参数endTime为空");
        }
        // Both bounds go into one query, formatted with formatTransferDateTime.
        ReturnT<String> httpRtn = RemotingUtil
                .doGet(url(path + "?startTime=" + DateUtil.formatTransferDateTime(startTime) + "&endTime="
                        + DateUtil.formatTransferDateTime(endTime)), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<String>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 刷新某段时间内的天级别及秒级别定时任务
     * 
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @return
     */
    public ReturnT<String> refreshJobStatisDay(Date startTime, Date endTime) {
        // Same checks and request shape as refreshJobStatisMinute but against
        // /statis/refreshjobstatisday.
        String path = "/statis/refreshjobstatisday";
        if (startTime == null) {
            return ReturnT.returnFail("接口调用前校验，参数startTime为空");
        }
        if (endTime == null) {
            return ReturnT.returnFail("接口调用前校验，参数endTime为空");
        }
        ReturnT<String> httpRtn = RemotingUtil
                .doGet(url(path + "?startTime=" + DateUtil.formatTransferDateTime(startTime) + "&endTime="
                        + DateUtil.formatTransferDateTime(endTime)), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<String>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 查看dashboard数据
     * 
     * @return
     */
    public ReturnT<String> overViewData() {
        // Takes no arguments, and the dashboard content is returned as a raw String.
        return RemotingUtil.doGetReturnT(String.class, url("/statis/overViewData"), schedulerToken, connectTimeout,
                readTimeout);
    }

    /**
     * Report查询
     * 
     * @param groupName
     *            任务组
     * @param executorAddress
     *            执行器地址
     * @return
     */
    public ReturnT<String> recentTaskCountList(String groupName, String executorAddress) {
        // Both values are concatenated into the query as given, with no check before the call.
        return RemotingUtil.doGetReturnT(String.class,
                url("/statis/recentTaskCountList?groupName=" + groupName + "&executorAddress=" + executorAddress),
                schedulerToken, connectTimeout, readTimeout);
    }

    // 周期任务接口

    /**
     * 新增周期任务
     * 
     * @param job
     *            周期任务信息
     * @return jobGuid
     */
    public ReturnT<String> addCycleJob(CycleJobInfoVO job) {
        // Serialises a CycleJobInfoVO and posts it to /cycle/definition/add. It has the same three
        // failure exits as addJob.
        if (job == null) {
            return ReturnT.returnFail("接口调用前校验，参数job为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(job);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数job异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数job异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/cycle/definition/add"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 删除周期任务
     * 
     * @param jobGuid
     *            任务标识
     * @return
     */
    public ReturnT<String> removeCycleJob(String jobGuid) {
        // Removes a cycle job with a GET to /cycle/definition/remove.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/cycle/definition/remove?jobGuid=" + jobGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 更新周期任务
     * 
     * @param job
     *            任务信息
     * @return
     */
    public ReturnT<String> updateCycleJob(CycleJobInfoVO job) {
        // Same body handling as addCycleJob, posted to /cycle/definition/update.
        if (job == null) {
            return ReturnT.returnFail("接口调用前校验，参数job为空");
        }
        String body = "";
        try {
            body = JacksonUtil.writeValueAsString(job);
        }
        catch (Exception e) {
            return ReturnT.returnFail("接口调用前校验，参数job异常：" + e.getMessage());
        }
        if (body == null) {
            return ReturnT.returnFail("接口调用前校验，参数job异常");
        }
        // doPost
        return RemotingUtil.doPostReturnT(String.class, url("/cycle/definition/update"), schedulerToken, body,
                connectTimeout, readTimeout);
    }

    /**
     * 查询某个周期任务信息
     * 
     * @param jobGuid
     *            任务标识
     * @return
     */
    public ReturnT<CycleJobInfoVO> findCycleJob(String jobGuid) {
        // The reply is mapped straight to CycleJobInfoVO.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        return RemotingUtil.doGetReturnT(CycleJobInfoVO.class, url("/cycle/definition/find?jobGuid=" + jobGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 分页查询任务列表
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param groupName
     *            任务组名
     * @param triggerStatus
     *            状态定义，取值JobTriggerStatusEnum
     * @param jobDesc
     *            标题名称
     * @param upstreamJobs
     *            上游任务+任务标识
     * @param executeType
     *            执行类型，取值CycleTypeEnum
     * @param scheduleType
     *            策略类型，取值CycleTypeEnum
     * @param executorHandler
     *            执行器主键名称
     * @param author
     *            负责人
     * @param extendQueryField
     *            扩展参数名称
     * @return
     */
    public ReturnT<PageData<CycleJobInfoVO>> pageCycleList(Integer start, Integer length, String groupName,
            Integer triggerStatus, String jobDesc, String upstreamJobs, Integer executeType, String scheduleType,
            String executorHandler, String author, String extendQueryField) {
        // do get page
        String path = "/cycle/definition/pageList";
        // The query has up to eleven parameters. extendQueryField is appended as an ordinary
        // parameter with no special handling.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (groupName != null) {
            query += "&groupName=" + groupName;
        }
        if (triggerStatus != null) {
            query += "&triggerStatus=" + triggerStatus;
        }
        if (jobDesc != null) {
            query += "&jobDesc=" + jobDesc;
        }
        if (upstreamJobs != null) {
            query += "&upstreamJobs=" + upstreamJobs;
        }
        if (executeType != null) {
            query += "&executeType=" + executeType;
        }
        if (scheduleType != null) {
            query += "&scheduleType=" + scheduleType;
        }
        if (executorHandler != null) {
            query += "&executorHandler=" + executorHandler;
        }
        if (author != null) {
            query += "&author=" + author;
        }
        if (extendQueryField != null) {
            query += "&extendQueryField=" + extendQueryField;
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // Parsed into PageData of CycleJobInfoVO on success; otherwise the code and message are
        // returned.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<PageData<CycleJobInfoVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }

    }

    /**
     * 任务关系-查看子任务
     * 
     * @param jobGuid
     *            任务标识
     * @param level
     *            关系级别
     * @param showLoopDepend
     *            是否展示循环依赖
     * @return
     */
    public ReturnT<String> findCycleChildren(String jobGuid, int level, boolean showLoopDepend) {
        // level is sent exactly as given, so zero or negative values reach the server. The boolean
        // becomes "1" or "0".
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        return RemotingUtil.doGetReturnT(String.class, url("/cycle/definition/findChildren?jobGuid=" + jobGuid + "&level="
                + level + "&showLoopDepend=" + (showLoopDepend ? "1" : "0")), schedulerToken, connectTimeout,
                readTimeout);
    }

    /**
     * 任务关系-查看父任务
     * 
     * @param jobGuid
     *            任务标识
     * @param level
     *            关系级别
     * @param showLoopDepend
     *            是否展示循环依赖
     * @return
     */
    public ReturnT<String> findCycleParent(String jobGuid, int level, boolean showLoopDepend) {
        // Same shape as findCycleChildren against /cycle/definition/findParent; the relation data
        // is returned as a String.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        return RemotingUtil.doGetReturnT(String.class, url("/cycle/definition/findParent?jobGuid=" + jobGuid + "&level="
                + level + "&showLoopDepend=" + (showLoopDepend ? "1" : "0")), schedulerToken, connectTimeout,
                readTimeout);
    }

    /**
     * 启动周期任务
     * 
     * @param jobGuid
     *            任务标识
     * @return
     */
    public ReturnT<String> startCycleJob(String jobGuid) {
        // Cycle start and stop go to /cycle/operation rather than /cycle/definition.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/cycle/operation/start?jobGuid=" + jobGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 停止周期任务
     * 
     * @param jobGuid
     *            任务标识
     * @return
     */
    public ReturnT<String> stopCycleJob(String jobGuid) {
        // Mirrors startCycleJob against /cycle/operation/stop.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(String.class, url("/cycle/operation/stop?jobGuid=" + jobGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 生成测试实例
     * 
     * @param jobGuid
     *            任务标识
     * @param name
     *            批次名称
     * @param instanceDate
     *            日志日期
     * @param author
     *            岗位名
     * @return
     */
    public ReturnT<Integer> createTestCycleInstance(String jobGuid, String name, Date instanceDate, String author) {
        // Only jobGuid is checked. name, author and the formatted instanceDate are concatenated
        // into the query without checks, and the reply content is read as an Integer.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(Integer.class,
                url("/cycle/operation/createTest?jobGuid=" + jobGuid + "&name=" + name + "&instanceDate="
                        + DateUtil.formatDate(instanceDate) + "&author=" + author),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 生成补数据实例
     * 
     * @param jobGuids
     *            任务标识，多个标识用逗号分隔
     * @param name
     *            批次名称
     * @param startInstanceDate
     *            开始时间
     * @param endInstanceDate
     *            结束时间
     * @param createDownstream
     *            连带下游
     * @param author
     *            岗位名
     * @return
     */
    public ReturnT<Integer> createCompensateCycleInstance(String jobGuids, String name, Date startInstanceDate,
            Date endInstanceDate, boolean createDownstream, String author) {
        // The comma-separated ids are sent as one query value without being split, unlike
        // findJobs. All three required arguments are checked in turn before the request.
        if (!StringUtils.hasText(jobGuids)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuids为空");
        }
        if (startInstanceDate == null) {
            return ReturnT.returnFail("接口调用前校验，参数startInstanceDate为空");
        }
        if (endInstanceDate == null) {
            return ReturnT.returnFail("接口调用前校验，参数endInstanceDate为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(Integer.class,
                url("/cycle/operation/createCompensate?jobGuids=" + jobGuids + "&name=" + name + "&startInstanceDate="
                        + DateUtil.formatDate(startInstanceDate) + "&endInstanceDate="
                        + DateUtil.formatDate(endInstanceDate) + "&createDownstream=" + (createDownstream ? 1 : 0)
                        + "&author=" + author),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 删除待调度周期任务实例
     * 
     * @param jobGuid
     *            任务标识
     * @return
     */
    public ReturnT<Integer> deleteWatingForScheduleCycleInstance(String jobGuid) {
        // Deletes waiting instances of one job. The reply content is read as an Integer.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(Integer.class,
                url("/cycle/operation/deleteWatingInstance?jobGuid=" + jobGuid), schedulerToken, connectTimeout,
                readTimeout);
    }

    /**
     * 创建今天的周期任务补数据
     * 
     * @param jobGuid
     *            任务标识
     * @param name
     *            批次名称
     * @param author
     *            岗位名
     * @return
     */
    public ReturnT<Integer> createTodayCompensateCycleInstance(String jobGuid, String name, String author) {
        // Only jobGuid is checked; name and author are sent as given.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(Integer.class,
                url("/cycle/operation/createTodayCompensate?jobGuid=" + jobGuid + "&name=" + name + "&author=" + author),
                schedulerToken, connectTimeout, readTimeout);
    }

    public ReturnT<Integer> createOneCompensateCycleInstance(String jobGuids, Date instanceDate, String name,
            String author) {
        // The ids and the date are required. The date is formatted with formatTransferDateTime
        // here, while the other compensate calls use formatDate.
        if (!StringUtils.hasText(jobGuids)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuids为空");
        }
        if (instanceDate == null) {
            return ReturnT.returnFail("接口调用前校验，参数instanceDate为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(Integer.class,
                url("/cycle/operation/createOneCompensate?jobGuids=" + jobGuids + "&name=" + name + "&instanceDate="
                        + DateUtil.formatTransferDateTime(instanceDate) + "&author=" + author),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 创建周期任务
     * 
     * @param jobGuid
     *            任务标识
     * @param startInstanceDate
     *            日志日期
     * @param endInstanceDate
     *            日志日期
     * @param createDownstream
     *            连带下游
     * @return
     */
    ReturnT<Integer> createCycleInstance(String jobGuid, Date startInstanceDate, Date endInstanceDate,
            boolean createDownstream) {
        // This method has no access modifier, so only code in the same package can call it. It
        // applies the same three checks as createCompensateCycleInstance.
        if (!StringUtils.hasText(jobGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数jobGuid为空");
        }
        if (startInstanceDate == null) {
            return ReturnT.returnFail("接口调用前校验，参数startInstanceDate为空");
        }
        if (endInstanceDate == null) {
            return ReturnT.returnFail("接口调用前校验，参数endInstanceDate为空");
        }
        // doGet
        return RemotingUtil.doGetReturnT(Integer.class,
                url("/cycle/operation/createCycle?jobGuid=" + jobGuid + "&startInstanceDate="
                        + DateUtil.formatDate(startInstanceDate) + "&endInstanceDate="
                        + DateUtil.formatDate(endInstanceDate) + "&createDownstream=" + (createDownstream ? 1 : 0)),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 重试周期任务实例
     * 
     * @param instanceGuid
     *            任务标识
     * @param forceDepend
     *            是否强制依赖
     * @return
     */
    public ReturnT<String> retryCycleInstance(String instanceGuid, boolean forceDepend) {
        // No argument is checked. forceDepend is sent as 1 or 0, and an instanceGuid that is
        // missing is still concatenated into the query.
        return RemotingUtil.doGetReturnT(String.class,
                url("/cycle/operation/retry?instanceGuid=" + instanceGuid + "&forceDepend=" + (forceDepend ? 1 : 0)),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 取消周期任务实例中断
     * 
     * @param instanceGuid
     *            任务标识
     * @param jobGuid
     *            依赖的上游任务
     * @return
     */
    public ReturnT<Integer> cancelCycleInstanceSuspend(String instanceGuid, String jobGuid) {
        // Sends both ids without any check. The reply content is read as an Integer.
        return RemotingUtil.doGetReturnT(Integer.class,
                url("/cycle/operation/cancelSuspend?instanceGuid=" + instanceGuid + "&jobGuid=" + jobGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 中断周期任务实例
     * 
     * @param instanceGuid
     *            任务标识
     * @param jobGuid
     *            依赖的上游任务
     * @return
     */
    public ReturnT<Integer> cycleInstanceSuspend(String instanceGuid, String jobGuid) {
        // Mirrors cancelCycleInstanceSuspend against /cycle/operation/suspend.
        return RemotingUtil.doGetReturnT(Integer.class,
                url("/cycle/operation/suspend?instanceGuid=" + instanceGuid + "&jobGuid=" + jobGuid), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 杀掉周期任务实例
     * 
     * @param instanceGuid
     *            任务标识
     * @return
     */
    public ReturnT<String> killCycleInstance(String instanceGuid) {
        // Sends instanceGuid to /cycle/operation/kill with no check before the call.
        return RemotingUtil.doGetReturnT(String.class, url("/cycle/operation/kill?instanceGuid=" + instanceGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 查询任务实例
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param jobGuid
     *            任务标识
     * @param batchGuid
     *            批次id
     * @param instanceStartDate
     *            日志开始时间
     * @param instanceEndDate
     *            日志结束时间
     * @param yewuStartDate
     *            业务开始时间
     * @param yewuEndDate
     *            业务结束时间
     * @param instanceType
     *            实例类型，取值CycleInstanceTypeEnum
     * @param jobDesc
     *            标题名称
     * @param instanceStatus
     *            状态定义，取值JobLogStatusEnum
     * @param author
     *            负责人
     * @param extendQueryField
     *            扩展查询字段
     * @param sort
     *            排序方式
     * @return
     */
    public ReturnT<PageData<JobInstanceAndInfoVO>> pageCycleInstanceList(Integer start, Integer length, String jobGuid,
            String batchGuid, Date instanceStartDate, Date instanceEndDate, Date yewuStartDate, Date yewuEndDate,
            Integer instanceType, String jobDesc, Integer instanceStatus, String author, String extendQueryField,
            String sort) {
        // When yewuStartDate is given, the result of DateUtil.addDays(yewuStartDate, 1) becomes
        // the instance lower bound, or replaces the caller's bound if it is later. The stricter of
        // the two lower bounds wins.
        if (yewuStartDate != null) {
            Date realYewuStartDate = DateUtil.addDays(yewuStartDate, 1);
            if (instanceStartDate == null) {
                instanceStartDate = realYewuStartDate;
            }
            else {
                if (realYewuStartDate.after(instanceStartDate)) {
                    instanceStartDate = realYewuStartDate;
                }
            }
        }
        // The upper bound works the other way. The result of addDays(yewuEndDate, 1) replaces
        // instanceEndDate only when it is earlier. For example, with instanceEndDate at the 10th
        // and a shifted value at the 8th, the 8th is used.
        if (yewuEndDate != null) {
            Date realYewuEndDate = DateUtil.addDays(yewuEndDate, 1);
            if (instanceEndDate == null) {
                instanceEndDate = realYewuEndDate;
            }
            else {
                if (instanceEndDate.after(realYewuEndDate)) {
                    instanceEndDate = realYewuEndDate;
                }
            }
        }
        // Delegates to the twelve-argument overload, which then fixes sortType at 1. Results from
        // this entry point are therefore sorted with the "_desc" suffix whenever sort is given.
        return pageCycleInstanceList(start, length, jobGuid, batchGuid, instanceStartDate, instanceEndDate, instanceType,
                jobDesc, instanceStatus, author, extendQueryField, sort);
    }

    /**
     * 查询任务实例
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param jobGuid
     *            任务标识
     * @param batchGuid
     *            批次id
     * @param instanceStartDate
     *            日志开始时间
     * @param instanceEndDate
     *            日志结束时间
     * @param startTimeStart
     *            开始时间的起始
     * @param startTimeEnd
     *            开始时间的截止
     * @param endTimeStart
     *            结束时间的起始
     * @param endTimeEnd
     *            结束时间的截止
     * @param instanceType
     *            实例类型，取值CycleInstanceTypeEnum
     * @param jobDesc
     *            标题名称
     * @param instanceStatus
     *            状态定义，取值JobLogStatusEnum
     * @param author
     *            负责人
     * @param extendQueryField
     *            扩展查询字段
     * @param sort
     *            排序方式
     * @param sortType
     *            排序顺序，0为升序，其他为降序
     * @return
     */
    public ReturnT<PageData<JobInstanceAndInfoVO>> pageCycleInstanceList(Integer start, Integer length, String jobGuid,
            String batchGuid, Date instanceStartDate, Date instanceEndDate, Date startTimeStart, Date startTimeEnd,
            Date endTimeStart, Date endTimeEnd, Integer instanceType, String jobDesc, Integer instanceStatus,
            String author, String extendQueryField, String sort, int sortType) {
        // do get page
        String path = "/cycle/instance/pageList";
        // This overload is the one that actually builds the query. Every other
        // pageCycleInstanceList overload ends up here. Each of the six date filters is formatted
        // with formatTransferDateTime.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (jobGuid != null) {
            query += "&jobGuid=" + jobGuid;
        }
        if (batchGuid != null) {
            query += "&batchGuid=" + batchGuid;
        }
        if (instanceStartDate != null) {
            query += "&instanceStartDate=" + DateUtil.formatTransferDateTime(instanceStartDate);
        }
        if (instanceEndDate != null) {
            query += "&instanceEndDate=" + DateUtil.formatTransferDateTime(instanceEndDate);
        }
        if (startTimeStart != null) {
            query += "&startTimeStart=" + DateUtil.formatTransferDateTime(startTimeStart);
        }
        if (startTimeEnd != null) {
            query += "&startTimeEnd=" + DateUtil.formatTransferDateTime(startTimeEnd);
        }
        if (endTimeStart != null) {
            query += "&endTimeStart=" + DateUtil.formatTransferDateTime(endTimeStart);
        }
        if (endTimeEnd != null) {
            query += "&endTimeEnd=" + DateUtil.formatTransferDateTime(endTimeEnd);
        }
        if (instanceType != null) {
            query += "&instanceType=" + instanceType;
        }
        if (jobDesc != null) {
            query += "&jobDesc=" + jobDesc;
        }
        if (instanceStatus != null) {
            query += "&instanceStatus=" + instanceStatus;
        }
        if (author != null) {
            query += "&author=" + author;
        }
        if (extendQueryField != null) {
            query += "&extendQueryField=" + extendQueryField;
        }
        // sortType 0 adds "_asc" and any other value adds "_desc". For example, sort "startTime"
        // with sortType 1 is sent as "sort=startTime_desc". A null sort ignores sortType.
        if (sort != null) {
            query += "&sort=" + sort + (sortType == 0 ? "_asc" : "_desc");
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // Parsed into PageData of JobInstanceAndInfoVO on success; otherwise only the code and
        // message are returned.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(),
                    new TypeReference<ReturnT<PageData<JobInstanceAndInfoVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 查询任务实例，不按开始、结束时间过滤
     */
    public ReturnT<PageData<JobInstanceAndInfoVO>> pageCycleInstanceList(Integer start, Integer length, String jobGuid,
            String batchGuid, Date instanceStartDate, Date instanceEndDate, Integer instanceType, String jobDesc,
            Integer instanceStatus, String author, String extendQueryField, String sort, int sortType) {
        // Passes null for the four start-time and end-time bounds, so none of those parameters is
        // sent.
        return pageCycleInstanceList(start, length, jobGuid, batchGuid, instanceStartDate, instanceEndDate, null, null,
                null, null, instanceType, jobDesc, instanceStatus, author, extendQueryField, sort, sortType);
    }

    /**
     * 查询任务实例，按降序排序
     */
    public ReturnT<PageData<JobInstanceAndInfoVO>> pageCycleInstanceList(Integer start, Integer length, String jobGuid,
            String batchGuid, Date instanceStartDate, Date instanceEndDate, Integer instanceType, String jobDesc,
            Integer instanceStatus, String author, String extendQueryField, String sort) {
        // Fixes sortType at 1, so a non-null sort always gets the "_desc" suffix.
        return pageCycleInstanceList(start, length, jobGuid, batchGuid, instanceStartDate, instanceEndDate,
                instanceType, jobDesc, instanceStatus, author, extendQueryField, sort, 1);
    }

    /**
     * 查询周期任务实例信息
     * 
     * @param instanceGuid
     *            实例标识
     * @return
     */
    public ReturnT<JobInstanceVO> findCycleInstance(String instanceGuid) {
        // There is no pre-call check; instanceGuid is concatenated as given and the reply is
        // mapped to JobInstanceVO.
        return RemotingUtil.doGetReturnT(JobInstanceVO.class, url("/cycle/instance/find?instanceGuid=" + instanceGuid),
                schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 查询某周期任务实例下的调度日志id集合
     * 
     * @param instanceGuid
     *            实例标识
     * @return
     */
    public ReturnT<List<Long>> findCycleInstanceLogIds(String instanceGuid) {
        // The id list is fetched as raw text and parsed with a TypeReference, so each element is a
        // Long.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url("/cycle/instance/logids?instanceGuid=" + instanceGuid),
                schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<List<Long>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 滚动获取指定调度日志下的执行日志内容
     * 
     * @param logId
     *            调度日志id
     * @param fromLineNum
     *            从第几行开始
     * @return LogResult.fromLineNum：滚动后的开始行 LogResult.toLineNum：滚动后的结束行
     *         LogResult.logContent：执行日志内容 LogResult.isEnd：是否执行完毕
     *         LogResult.startTime：开始时间
     */
    public ReturnT<LogResult> cycleInstanceLogCat(Long logId, Integer fromLineNum) {
        // Same paging rule as executorLogCat (a null start line becomes 1) against
        // /cycle/instance/executorLogCat.
        if (logId == null) {
            return ReturnT.returnFail("接口调用前校验，参数logId为空");
        }
        if (fromLineNum == null) {
            fromLineNum = 1;
        }
        // doGet
        return RemotingUtil.doGetReturnT(LogResult.class,
                url("/cycle/instance/executorLogCat?logId=" + logId + "&fromLineNum=" + fromLineNum), schedulerToken,
                connectTimeout, readTimeout);
    }

    /**
     * 查询实例批次信息
     * 
     * @param start
     *            分页的开始索引
     * @param length
     *            分页的大小
     * @param batchName
     *            标题名称
     * @param batchType
     *            批次类型
     * @param author
     *            负责人
     * @return
     */
    public ReturnT<PageData<JobInstanceBatchVO>> pageCycleInstanceBatchList(Integer start, Integer length,
            String batchName, Integer batchType, String author) {
        // do get page
        String path = "/cycle/instance/pageBatchList";
        // Builds up to five parameters using the same '&'-prefix and substring(1) scheme as the
        // other page methods.
        String query = "";
        if (start != null) {
            query += "&start=" + start;
        }
        if (length != null) {
            query += "&length=" + length;
        }
        if (batchName != null) {
            query += "&batchName=" + batchName;
        }
        if (batchType != null) {
            query += "&batchType=" + batchType;
        }
        if (author != null) {
            query += "&author=" + author;
        }
        if (StringUtils.hasText(query)) {
            path += "?" + query.substring(1);
        }
        // Parsed into PageData of JobInstanceBatchVO on success; otherwise the code and message
        // are passed back.
        ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), schedulerToken, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(),
                    new TypeReference<ReturnT<PageData<JobInstanceBatchVO>>>() {});
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    /**
     * 任务关系-查看子任务实例
     * 
     * @param instanceGuid
     *            实例标识
     * @param level
     *            关系级别
     * @param days
     *            天数
     * @return
     */
    public ReturnT<String> findInstanceChildren(String instanceGuid, int level, int days) {
        // Only instanceGuid is checked. level and days are sent as given, including zero or
        // negative values.
        if (!StringUtils.hasText(instanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数instanceGuid为空");
        }
        return RemotingUtil.doGetReturnT(String.class, url("/cycle/instance/findChildren?instanceGuid=" + instanceGuid
                + "&level=" + level + "&days=" + days), schedulerToken, connectTimeout, readTimeout);
    }

    /**
     * 任务关系-查看父任务实例
     * 
     * @param instanceGuid
     *            实例标识
     * @param level
     *            关系级别
     * @param days
     *            天数
     * @return
     */
    public ReturnT<String> findInstanceParent(String instanceGuid, int level, int days) {
        // Same shape as findInstanceChildren against /cycle/instance/findParent; the relation data
        // is returned as a String.
        if (!StringUtils.hasText(instanceGuid)) {
            return ReturnT.returnFail("接口调用前校验，参数instanceGuid为空");
        }
        return RemotingUtil.doGetReturnT(String.class, url("/cycle/instance/findParent?instanceGuid="
                + instanceGuid + "&level=" + level + "&days=" + days), schedulerToken, connectTimeout, readTimeout);
    }
}
