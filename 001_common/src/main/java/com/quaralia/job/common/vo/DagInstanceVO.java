/*
 * Carries one run of a DAG flow as a plain bean. It records which flow and version the run came
 * from, its status and daily date, the parameter and message it was triggered with, and when it
 * started and ended. There is no logic or validation: object fields start as null and status as 0
 * until set.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

/**
 * DAG流程实例
 */
public class DagInstanceVO {

    private String dagInstanceGuid;
    /**
     * dagGuid and dagVersionGuid use the same names and types as in DagVersionVO, so a run can be
     * matched to its version record by equal values.
     */
    private String dagGuid;
    private String dagVersionGuid;
    /**
     * Int code whose meaning this class does not fix; its default of 0 cannot be told apart from
     * an explicit 0.
     */
    private int status;
    private String categoryField;
    /**
     * Date setters here store the reference they are given without copying it, so later changes to
     * that object show through this field.
     */
    private Date dailyDagDate;
    private String executorParam;
    private String triggerMsg;
    /**
     * Both times are stored as given; nothing checks that endTime is not before startTime.
     */
    private Date startTime;
    private Date endTime;

    public String getDagInstanceGuid() {
        return dagInstanceGuid;
    }

    public void setDagInstanceGuid(String dagInstanceGuid) {
        this.dagInstanceGuid = dagInstanceGuid;
    }

    public String getDagGuid() {
        return dagGuid;
    }

    public void setDagGuid(String dagGuid) {
        this.dagGuid = dagGuid;
    }

    public String getDagVersionGuid() {
        return dagVersionGuid;
    }

    public void setDagVersionGuid(String dagVersionGuid) {
        this.dagVersionGuid = dagVersionGuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCategoryField() {
        return categoryField;
    }

    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }

    public Date getDailyDagDate() {
        return dailyDagDate;
    }

    public void setDailyDagDate(Date dailyDagDate) {
        this.dailyDagDate = dailyDagDate;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }

    public String getTriggerMsg() {
        return triggerMsg;
    }

    public void setTriggerMsg(String triggerMsg) {
        this.triggerMsg = triggerMsg;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
