/*
 * Holds everything one trigger hands an executor, as a plain mutable bean with no logic or
 * validation. It holds the job's identity, what to run and with which parameters, how to behave
 * when a run is already active, a timeout, and the log record the run belongs to. It also holds
 * DAG context (task run, flow run, process parameters, instance date, upstream results) and a
 * broadcast position. Every field starts as null or 0 until a setter is called.
 */
package com.quaralia.job.common.rpc.scheduler;

import java.util.Date;
import java.util.Map;

/**
 * 调度中心发给执行器的触发参数
 */
public class TriggerParam {

    private int jobId;
    private String jobGuid;
    private String executorHandler;
    private String executorParams;
    private String glueType;
    private String glueSource;
    /**
     * Kept as text. ExecutorBlockStrategyEnum.match turns it into a constant, comparing names
     * case-sensitively and returning the caller's default when the text is null or names no
     * constant.
     */
    private String executorBlockStrategy;
    /**
     * Plain int with no range check here, so 0 and negative values are stored as given; this class
     * fixes no unit.
     */
    private int executorTimeout;
    /**
     * HandleCallbackParam has matching logId and logDateTim fields of the same types, so a result
     * can be reported under the same two values.
     */
    private long logId;
    private long logDateTime;
    private String schedulerName;
    private String dagTaskInstanceGuid;
    private String dagInstanceGuid;
    private String dagProcessParams;
    /**
     * The setter stores the Date reference without copying it, so a caller that later changes the
     * passed Date also changes this field.
     */
    private Date instanceDate;
    /**
     * Not initialized, so it stays null unless setUpstreamResult is called; readers must handle
     * null as well as an empty map.
     */
    private Map<String, String> upstreamResult;
    /**
     * Both are ints defaulting to 0, so an unset pair reads as index 0 of total 0; nothing here
     * keeps the index below the total.
     */
    private int broadcastIndex;
    private int broadcastTotal;

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public String getJobGuid() {
        return jobGuid;
    }

    public void setJobGuid(String jobGuid) {
        this.jobGuid = jobGuid;
    }

    public String getExecutorHandler() {
        return executorHandler;
    }

    public void setExecutorHandler(String executorHandler) {
        this.executorHandler = executorHandler;
    }

    public String getExecutorParams() {
        return executorParams;
    }

    public void setExecutorParams(String executorParams) {
        this.executorParams = executorParams;
    }

    public String getGlueType() {
        return glueType;
    }

    public void setGlueType(String glueType) {
        this.glueType = glueType;
    }

    public String getGlueSource() {
        return glueSource;
    }

    public void setGlueSource(String glueSource) {
        this.glueSource = glueSource;
    }

    public String getExecutorBlockStrategy() {
        return executorBlockStrategy;
    }

    public void setExecutorBlockStrategy(String executorBlockStrategy) {
        this.executorBlockStrategy = executorBlockStrategy;
    }

    public int getExecutorTimeout() {
        return executorTimeout;
    }

    public void setExecutorTimeout(int executorTimeout) {
        this.executorTimeout = executorTimeout;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getLogDateTime() {
        return logDateTime;
    }

    public void setLogDateTime(long logDateTime) {
        this.logDateTime = logDateTime;
    }

    public String getSchedulerName() {
        return schedulerName;
    }

    public void setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
    }

    public String getDagTaskInstanceGuid() {
        return dagTaskInstanceGuid;
    }

    public void setDagTaskInstanceGuid(String dagTaskInstanceGuid) {
        this.dagTaskInstanceGuid = dagTaskInstanceGuid;
    }

    public String getDagInstanceGuid() {
        return dagInstanceGuid;
    }

    public void setDagInstanceGuid(String dagInstanceGuid) {
        this.dagInstanceGuid = dagInstanceGuid;
    }

    public String getDagProcessParams() {
        return dagProcessParams;
    }

    public void setDagProcessParams(String dagProcessParams) {
        this.dagProcessParams = dagProcessParams;
    }

    public Date getInstanceDate() {
        return instanceDate;
    }

    public void setInstanceDate(Date instanceDate) {
        this.instanceDate = instanceDate;
    }

    public Map<String, String> getUpstreamResult() {
        return upstreamResult;
    }

    public void setUpstreamResult(Map<String, String> upstreamResult) {
        this.upstreamResult = upstreamResult;
    }

    public int getBroadcastIndex() {
        return broadcastIndex;
    }

    public void setBroadcastIndex(int broadcastIndex) {
        this.broadcastIndex = broadcastIndex;
    }

    public int getBroadcastTotal() {
        return broadcastTotal;
    }

    public void setBroadcastTotal(int broadcastTotal) {
        this.broadcastTotal = broadcastTotal;
    }
}
