/*
 * Records one job scheduling in two stages, trigger and handle, each with a time, an int code and
 * a message. The handle stage lines up with the handleCode and handleMsg that HandleCallbackParam
 * carries under the same logId. It also keeps the executor address, the parameter and a link
 * value, sourceLog.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

/**
 * 任务调度日志
 */
public class JobLogVO {

    /**
     * Primitive long that reads 0 when unset. TriggerParam, HandleCallbackParam and
     * DagTaskInstanceVO carry a logId of the same type.
     */
    private long logId;
    private String jobGuid;
    private String groupName;
    private String triggerType;
    private Date triggerTime;
    /**
     * Both codes default to 0, which differs from ReturnT.SUCCESS_CODE 200 and ReturnT.FAIL_CODE
     * 500.
     */
    private int triggerCode;
    private String triggerMsg;
    private Date handleTime;
    private int handleCode;
    private String handleMsg;
    /**
     * A single string, unlike the list kept in JobGroupVO.addressList; nothing here checks its
     * form.
     */
    private String executorAddress;
    private String executorParam;
    /**
     * Long defaulting to 0, so an unset value and an explicit 0 look the same.
     */
    private long sourceLog;

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public String getJobGuid() {
        return jobGuid;
    }

    public void setJobGuid(String jobGuid) {
        this.jobGuid = jobGuid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public Date getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Date triggerTime) {
        this.triggerTime = triggerTime;
    }

    public int getTriggerCode() {
        return triggerCode;
    }

    public void setTriggerCode(int triggerCode) {
        this.triggerCode = triggerCode;
    }

    public String getTriggerMsg() {
        return triggerMsg;
    }

    public void setTriggerMsg(String triggerMsg) {
        this.triggerMsg = triggerMsg;
    }

    public Date getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(Date handleTime) {
        this.handleTime = handleTime;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }

    public String getHandleMsg() {
        return handleMsg;
    }

    public void setHandleMsg(String handleMsg) {
        this.handleMsg = handleMsg;
    }

    public String getExecutorAddress() {
        return executorAddress;
    }

    public void setExecutorAddress(String executorAddress) {
        this.executorAddress = executorAddress;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }

    public long getSourceLog() {
        return sourceLog;
    }

    public void setSourceLog(long sourceLog) {
        this.sourceLog = sourceLog;
    }
}
