/*
 * Holds the settings of one task inside a DAG: the DAG it belongs to, its group, a daily time, a
 * name, a trigger condition, how it is run and routed, its parameter, and its timeout and retry
 * limits. Several string fields carry @Size caps that apply only under Bean Validation.
 * dagTaskGuid, triggerCondition, glueType, glueSource and executorRouteStrategy have no cap.
 * toString lists all seventeen fields.
 */
package com.quaralia.job.common.vo;

import javax.validation.constraints.Size;

/**
 * DAG任务VO
 */
public class DagTaskVO {
    /**
     * The task id has no length cap, unlike dagGuid below, which is limited to 50 characters.
     */
    private String dagTaskGuid;
    @Size(max = 50)
    private String dagGuid;
    @Size(max = 50)
    private String groupName;
    // 定时时间
    @Size(max = 8)
    private String dailyTaskTime;
    // 任务名称
    @Size(max = 100)
    private String taskName;
    /**
     * triggerCondition is kept as an unparsed, unbounded string.
     */
    private String triggerCondition;
    private String glueType;
    /**
     * This is a primitive int, so a task created without calling its setter reports 0.
     */
    private int executeType;
    // 分类字段
    @Size(max = 100)
    private String categoryField;
    /**
     * The handler name is capped at 255 characters when validated.
     */
    @Size(max = 255)
    private String executorHandler;
    /**
     * glueSource has no size cap and is printed in full by toString.
     */
    private String glueSource;
    private String executorRouteStrategy;
    /**
     * The static executor address is capped at 50 characters when validated, and no address format
     * is checked.
     */
    @Size(max = 50)
    private String staticExecutorAddress;
    // 参数
    @Size(max = 512)
    private String executorParam;
    // 任务执行超时时间
    private int executorTimeout;
    /**
     * The retry count and interval are primitive ints with no range annotations, so 0 and negative
     * values pass through unchanged.
     */
    private int executorFailRetryCount;
    private int executorFailRetryInterval;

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

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTriggerCondition() {
        return triggerCondition;
    }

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

    public String getDailyTaskTime() {
        return dailyTaskTime;
    }

    /**
     * At most 8 characters are allowed when validated; the time format itself is not checked.
     */
    public void setDailyTaskTime(String dailyTaskTime) {
        this.dailyTaskTime = dailyTaskTime;
    }

    public String getCategoryField() {
        return categoryField;
    }

    /**
     * categoryField is capped at 100 characters and is stored without interpretation.
     */
    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }

    /**
     * Concatenation turns null fields into the text null, and split literals such as ", " +
     * "taskName=" join into ordinary separators, so the output reads as one uniform list.
     */
    @Override
    public String toString() {
        return "DagTaskVO [dagTaskGuid=" + dagTaskGuid + ", dagGuid=" + dagGuid + ", groupName=" + groupName + ", dailyTaskTime=" + dailyTaskTime + ", " + "taskName=" + taskName + ", triggerCondition=" + triggerCondition + ", glueType=" + glueType + ", executeType=" + executeType + ", categoryField=" + categoryField
                + ", executorHandler=" + executorHandler + ", glueSource=" + glueSource + ", executorRouteStrategy=" + executorRouteStrategy + ", staticExecutorAddress=" + staticExecutorAddress + ", executorParam="
                + executorParam + ", executorTimeout=" + executorTimeout + ", executorFailRetryCount=" + executorFailRetryCount + ", " + "executorFailRetryInterval=" + executorFailRetryInterval + "]";
    }

}
