/*
 * Holds a DAG task as fixed in one DAG version. It repeats the task's run settings and adds the
 * version ids, a daily date, a trigger type and a planned trigger time. Unlike the unversioned
 * task, it carries no validation annotations, so every string field is unbounded here. Each field
 * is a plain mutable value behind a getter and setter, and toString prints all twenty of them.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

/**
 * DAG任务版本VO
 */
public class DagTaskVersionVO {
    // DAG版本ID
    private String dagVersionGuid;
    
    // DAG任务版本ID
    private String dagTaskVersionGuid;
    
    // dag任务ID
    private String dagTaskGuid;
    
    // DAG流程ID
    private String dagGuid;
    
    // 任务组名
    private String groupName;
    
    // 定时的日期时间
    private Date dailyDagDate;
    
    // 触发器类型
    private int timerTrigger;
    
    // 计划执行时间
    private long planTriggerTime;
    
    // 任务名称
    private String taskName;
    
    // DAG原子任务执行条件
    private String triggerCondition;
    
    // 任务运行模式
    private String glueType;
    
    // 任务执行方式
    private int executeType;
    
    // 执行器任务handler
    private String executorHandler;
    
    // 代码源码
    private String glueSource;
    
    // 执行器路由策略
    private String executorRouteStrategy;
    
    // 静态执行器地址
    private String staticExecutorAddress;
    
    // 任务参数
    private String executorParam;
    
    // 任务执行超时时间
    private int executorTimeout;
    
    // 任务失败重试次数
    private int executorFailRetryCount;
    
    // 任务执行重试间隔
    private int executorFailRetryInterval;

    public String getDagVersionGuid() {
        return dagVersionGuid;
    }

    public void setDagVersionGuid(String dagVersionGuid) {
        this.dagVersionGuid = dagVersionGuid;
    }

    /**
     * The versioned task id is separate from dagTaskGuid, which holds the plain task id;
     * DagEdgeVersionVO names its two ends by task version id fields.
     */
    public String getDagTaskVersionGuid() {
        return dagTaskVersionGuid;
    }

    public void setDagTaskVersionGuid(String dagTaskVersionGuid) {
        this.dagTaskVersionGuid = dagTaskVersionGuid;
    }

    public String getDagTaskGuid() {
        return dagTaskGuid;
    }

    public void setDagTaskGuid(String dagTaskGuid) {
        this.dagTaskGuid = dagTaskGuid;
    }

    public String getDagGuid() {
        return dagGuid;
    }

    public void setDagGuid(String dagGuid) {
        this.dagGuid = dagGuid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Date getDailyDagDate() {
        return dailyDagDate;
    }

    /**
     * The Date is kept by reference, so later changes to the caller's Date object show through
     * this getter.
     */
    public void setDailyDagDate(Date dailyDagDate) {
        this.dailyDagDate = dailyDagDate;
    }

    public int getTimerTrigger() {
        return timerTrigger;
    }

    /**
     * timerTrigger is a primitive int that reads 0 until set; the meaning of each value is not
     * defined in this class.
     */
    public void setTimerTrigger(int timerTrigger) {
        this.timerTrigger = timerTrigger;
    }

    public long getPlanTriggerTime() {
        return planTriggerTime;
    }

    /**
     * planTriggerTime is a long, so it can hold values past 2147483647; its unit is not stated
     * here, and it reads 0 until set.
     */
    public void setPlanTriggerTime(long planTriggerTime) {
        this.planTriggerTime = planTriggerTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTriggerCondition() {
        return triggerCondition;
    }

    /**
     * The trigger condition is copied here as an unparsed string with no length cap.
     */
    public void setTriggerCondition(String triggerCondition) {
        this.triggerCondition = triggerCondition;
    }

    public String getGlueType() {
        return glueType;
    }

    public void setGlueType(String glueType) {
        this.glueType = glueType;
    }

    public int getExecuteType() {
        return executeType;
    }

    public void setExecuteType(int executeType) {
        this.executeType = executeType;
    }

    public String getExecutorHandler() {
        return executorHandler;
    }

    public void setExecutorHandler(String executorHandler) {
        this.executorHandler = executorHandler;
    }

    public String getGlueSource() {
        return glueSource;
    }

    public void setGlueSource(String glueSource) {
        this.glueSource = glueSource;
    }

    public String getExecutorRouteStrategy() {
        return executorRouteStrategy;
    }

    public void setExecutorRouteStrategy(String executorRouteStrategy) {
        this.executorRouteStrategy = executorRouteStrategy;
    }

    public String getStaticExecutorAddress() {
        return staticExecutorAddress;
    }

    public void setStaticExecutorAddress(String staticExecutorAddress) {
        this.staticExecutorAddress = staticExecutorAddress;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }

    public int getExecutorTimeout() {
        return executorTimeout;
    }

    /**
     * The timeout and retry fields are primitive ints with no range checks, so negative values are
     * stored unchanged.
     */
    public void setExecutorTimeout(int executorTimeout) {
        this.executorTimeout = executorTimeout;
    }

    public int getExecutorFailRetryCount() {
        return executorFailRetryCount;
    }

    public void setExecutorFailRetryCount(int executorFailRetryCount) {
        this.executorFailRetryCount = executorFailRetryCount;
    }

    public int getExecutorFailRetryInterval() {
        return executorFailRetryInterval;
    }

    public void setExecutorFailRetryInterval(int executorFailRetryInterval) {
        this.executorFailRetryInterval = executorFailRetryInterval;
    }

    /**
     * dailyDagDate prints through Date.toString in the default time zone, or as null when unset,
     * and glueSource and executorParam appear in full.
     */
    @Override
    public String toString() {
        return "DagTaskVersionVO [dagVersionGuid=" + dagVersionGuid + ", dagTaskVersionGuid=" + dagTaskVersionGuid + ", " + "dagTaskGuid=" + dagTaskGuid + ", dagGuid=" + dagGuid + ", groupName=" + groupName + ", "
                + "dailyDagDate=" + dailyDagDate + ", timerTrigger=" + timerTrigger + ", planTriggerTime=" + planTriggerTime + ", taskName=" + taskName + ", triggerCondition=" + triggerCondition + ", glueType=" + glueType
                + ", executeType=" + executeType + ", executorHandler=" + executorHandler + ", glueSource=" + glueSource + ", " + "executorRouteStrategy=" + executorRouteStrategy + ", staticExecutorAddress="
                + staticExecutorAddress + ", executorParam=" + executorParam + ", executorTimeout=" + executorTimeout + ", " + "executorFailRetryCount=" + executorFailRetryCount + ", executorFailRetryInterval="
                + executorFailRetryInterval + "]";
    }
}
