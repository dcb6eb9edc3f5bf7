/*
 * Carries one task run inside a DAG flow run as a plain bean, linked to its flow run by
 * dagInstanceGuid. It records two stages: the trigger (type, time, code, message) and the handling
 * (time, code, message). These use the same field names as JobLogVO. No logic or validation is
 * present, and fields default to null or 0.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

/**
 * DAG任务实例
 */
public class DagTaskInstanceVO {

    private String dagTaskInstanceGuid;
    private String dagTaskGuid;
    private String dagTaskVersionGuid;
    /**
     * DagInstanceVO and TriggerParam have a field with the same name and type. TriggerParam also
     * carries dagTaskInstanceGuid, so one trigger can name both this task run and its flow run.
     */
    private String dagInstanceGuid;
    private String groupName;
    /**
     * Primitive long, so an unset log id reads as 0 rather than null.
     */
    private long logId;
    private String triggerType;
    private Date triggerTime;
    /**
     * Int defaulting to 0, which differs from both ReturnT.SUCCESS_CODE 200 and ReturnT.FAIL_CODE
     * 500. The same holds for handleCode.
     */
    private int triggerCode;
    private String triggerMsg;
    /**
     * Stored by reference without copying, like triggerTime; it stays null until set.
     */
    private Date handleTime;
    private int handleCode;
    private String handleMsg;
    /**
     * TriggerParam names its counterpart executorParams, in the plural, so code copying between
     * the two must map the names explicitly.
     */
    private String executorParam;

    public String getDagTaskInstanceGuid() {
        return dagTaskInstanceGuid;
    }

    public void setDagTaskInstanceGuid(String dagTaskInstanceGuid) {
        this.dagTaskInstanceGuid = dagTaskInstanceGuid;
    }

    public String getDagTaskGuid() {
        return dagTaskGuid;
    }

    public void setDagTaskGuid(String dagTaskGuid) {
        this.dagTaskGuid = dagTaskGuid;
    }

    public String getDagTaskVersionGuid() {
        return dagTaskVersionGuid;
    }

    public void setDagTaskVersionGuid(String dagTaskVersionGuid) {
        this.dagTaskVersionGuid = dagTaskVersionGuid;
    }

    public String getDagInstanceGuid() {
        return dagInstanceGuid;
    }

    public void setDagInstanceGuid(String dagInstanceGuid) {
        this.dagInstanceGuid = dagInstanceGuid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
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

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }
}
