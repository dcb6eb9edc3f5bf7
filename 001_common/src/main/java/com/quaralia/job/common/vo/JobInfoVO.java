/*
 * Holds the full definition of a scheduled job as a mutable bean. It covers identity and
 * ownership, the cron schedule, what to execute, and how to route and block. It also covers child
 * jobs, the parameter, timeout and retry settings, and whether triggering is on. Strategy fields
 * are plain strings and become enum constants only where they are read, so an unknown name is
 * stored here without error.
 */
package com.quaralia.job.common.vo;

/**
 * 任务信息
 */
public class JobInfoVO {

    private String jobGuid;
    private String groupName;
    /**
     * Cron text is stored unparsed. Nothing here checks its syntax, so an invalid expression shows
     * up only where it is evaluated.
     */
    private String jobCron;
    private String jobDesc;
    private String author;
    private String alarmEmail;
    private String glueType;
    private String executorHandler;
    private String glueSource;
    /**
     * ExecutorRouteStrategyEnum offers no lenient lookup like ExecutorBlockStrategyEnum.match. Its
     * valueOf throws IllegalArgumentException for text that names no constant.
     */
    private String executorRouteStrategy;
    /**
     * Kept apart from the address list in JobGroupVO; nothing here ties it to the route strategy
     * value.
     */
    private String staticExecutorAddress;
    /**
     * ExecutorBlockStrategyEnum.match recognizes exactly SERIAL_EXECUTION, DISCARD_LATER and
     * COVER_EARLY, compared case-sensitively, and returns the caller's default for anything else,
     * including "serial_execution".
     */
    private String executorBlockStrategy;
    private String schedulerBlockStrategy;
    /**
     * Held as one string even though the name suggests job ids; this class fixes no format or
     * separator for it.
     */
    private String childJobId;
    private String executorParam;
    /**
     * Timeout, retry count and retry interval are plain ints with default 0 and no range checks,
     * so a negative value set here is kept as is.
     */
    private int executorTimeout;
    private int executorFailRetryCount;
    private int executorFailRetryInterval;
    /**
     * Int defaulting to 0 when unset; nothing restricts it to an on/off pair of values.
     */
    private int triggerStatus;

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

    public String getJobCron() {
        return jobCron;
    }

    public void setJobCron(String jobCron) {
        this.jobCron = jobCron;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAlarmEmail() {
        return alarmEmail;
    }

    public void setAlarmEmail(String alarmEmail) {
        this.alarmEmail = alarmEmail;
    }

    public String getGlueType() {
        return glueType;
    }

    public void setGlueType(String glueType) {
        this.glueType = glueType;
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

    public String getExecutorBlockStrategy() {
        return executorBlockStrategy;
    }

    public void setExecutorBlockStrategy(String executorBlockStrategy) {
        this.executorBlockStrategy = executorBlockStrategy;
    }

    public String getSchedulerBlockStrategy() {
        return schedulerBlockStrategy;
    }

    public void setSchedulerBlockStrategy(String schedulerBlockStrategy) {
        this.schedulerBlockStrategy = schedulerBlockStrategy;
    }

    public String getChildJobId() {
        return childJobId;
    }

    public void setChildJobId(String childJobId) {
        this.childJobId = childJobId;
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

    public int getTriggerStatus() {
        return triggerStatus;
    }

    public void setTriggerStatus(int triggerStatus) {
        this.triggerStatus = triggerStatus;
    }
}
