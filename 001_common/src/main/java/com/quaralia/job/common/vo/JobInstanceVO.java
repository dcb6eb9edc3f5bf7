/*
 * Mutable bean for one job instance's record: its identifiers, planned and actual timing, trigger
 * and handling counters and codes, status, and a result string. Each accessor reads or writes its
 * field directly, with no validation and no derived values. toString prints the fields as a single
 * line.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

public class JobInstanceVO {

    /**
     * The identifier strings are stored as given, and nothing here checks their format, uniqueness
     * or whether they are null.
     */
    private String instanceGuid;
    private String jobGuid;
    private String batchGuid;
    /**
     * The int and long fields are primitives, so a new instance reports 0 for each until a setter
     * runs. A stored 0 cannot be told apart from a value that was never set.
     */
    private int instanceType;
    private int runNothing;
    /**
     * Held as a raw long, unlike the other time fields, which are Dates. Neither accessor converts
     * it.
     */
    private long planTriggerTime;

    /**
     * Date fields start as null. Getters return, and setters keep, the same Date object, so
     * changing a returned Date also changes the value held here.
     */
    private Date instanceDate;

    private String executorParam;
    private Date addTime;
    private Date startTime;
    private int timerTrigger;
    private int met;
    private long sourceLog;

    private Date endTime;
    /**
     * Stored separately and not computed from startTime and endTime, so changing either time
     * leaves the duration as it was.
     */
    private int duration;
    private Date lastTriggerTime;
    private int triggerCount;
    private int instanceStatus;

    private int triggerCode;
    private int handleCode;

    private String result;

    public String getInstanceGuid() {
        return instanceGuid;
    }

    public void setInstanceGuid(String instanceGuid) {
        this.instanceGuid = instanceGuid;
    }

    public String getJobGuid() {
        return jobGuid;
    }

    public void setJobGuid(String jobGuid) {
        this.jobGuid = jobGuid;
    }

    public String getBatchGuid() {
        return batchGuid;
    }

    public void setBatchGuid(String batchGuid) {
        this.batchGuid = batchGuid;
    }

    public int getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(int instanceType) {
        this.instanceType = instanceType;
    }

    public int getRunNothing() {
        return runNothing;
    }

    public void setRunNothing(int runNothing) {
        this.runNothing = runNothing;
    }

    public long getPlanTriggerTime() {
        return planTriggerTime;
    }

    public void setPlanTriggerTime(long planTriggerTime) {
        this.planTriggerTime = planTriggerTime;
    }

    public Date getInstanceDate() {
        return instanceDate;
    }

    public void setInstanceDate(Date instanceDate) {
        this.instanceDate = instanceDate;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getTimerTrigger() {
        return timerTrigger;
    }

    public void setTimerTrigger(int timerTrigger) {
        this.timerTrigger = timerTrigger;
    }

    public int getMet() {
        return met;
    }

    public void setMet(int met) {
        this.met = met;
    }

    public long getSourceLog() {
        return sourceLog;
    }

    public void setSourceLog(long sourceLog) {
        this.sourceLog = sourceLog;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getLastTriggerTime() {
        return lastTriggerTime;
    }

    public void setLastTriggerTime(Date lastTriggerTime) {
        this.lastTriggerTime = lastTriggerTime;
    }

    public int getTriggerCount() {
        return triggerCount;
    }

    public void setTriggerCount(int triggerCount) {
        this.triggerCount = triggerCount;
    }

    public int getInstanceStatus() {
        return instanceStatus;
    }

    public void setInstanceStatus(int instanceStatus) {
        this.instanceStatus = instanceStatus;
    }

    public int getTriggerCode() {
        return triggerCode;
    }

    public void setTriggerCode(int triggerCode) {
        this.triggerCode = triggerCode;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Lists every field except batchGuid, in declaration order. Dates print through Date.toString,
     * and unset objects print as null.
     */
    @Override
    public String toString() {
        return "JobInstanceVO [instanceGuid=" + instanceGuid + ", jobGuid=" + jobGuid + ", instanceType="
                + instanceType + ", runNothing=" + runNothing + ", planTriggerTime=" + planTriggerTime
                + ", instanceDate=" + instanceDate + ", executorParam=" + executorParam + ", addTime=" + addTime
                + ", startTime=" + startTime + ", timerTrigger=" + timerTrigger + ", met=" + met + ", sourceLog="
                + sourceLog + ", endTime=" + endTime + ", duration=" + duration + ", lastTriggerTime="
                + lastTriggerTime + ", triggerCount=" + triggerCount + ", instanceStatus=" + instanceStatus
                + ", triggerCode=" + triggerCode + ", handleCode=" + handleCode + ", result=" + result + "]";
    }

}
