/*
 * Holds the settings of one recurring job as plain mutable fields, each behind a getter and
 * setter, with no logic of its own. String lengths are bounded only by javax.validation @Size
 * annotations, which take effect when a Bean Validation validator checks the object; the setters
 * store whatever they are given. The int fields have no such bounds and read 0 until set. toString
 * writes every field into one line, including the unbounded glueSource.
 */
package com.quaralia.job.common.vo;

import javax.validation.constraints.Size;

/**
 * 周期Job接口传参VO
 */
public class CycleJobInfoVO {

    // 周期任务ID
    @Size(max = 50)
    private String jobGuid;

    // 任务组名
    @Size(max = 50)
    private String groupName;

    // 调度类型
    private String scheduleType;

    // 调度配置，值含义取决于调度类型
    @Size(max = 128)
    private String scheduleConf;

    // 任务描述
    @Size(max = 255)
    private String jobDesc;

    // 负责人
    @Size(max = 64)
    private String author;

    // 扩展查询字段
    @Size(max = 500)
    private String extendQueryField;

    // 任务运行模式
    private String glueType;

    // 任务执行方式
    private int executeType;

    // 执行器任务handler
    @Size(max = 255)
    private String executorHandler;

    // 代码源码
    private String glueSource;

    // 执行器路由策略
    private String executorRouteStrategy;

    // 静态执行器地址
    @Size(max = 50)
    private String staticExecutorAddress;

    // 阻塞处理策略
    private String executorBlockStrategy;

    // 调度过期策略
    private String schedulerBlockStrategy;

    // 上游任务
    @Size(max = 1000)
    private String upstreamJobs;

    // 串行执行
    private int selfDepend;

    // 任务参数
    @Size(max = 512)
    private String executorParam;

    // 任务报警类型
    private int alarmType;

    // 任务告警
    @Size(max = 255)
    private String alarmConf;

    // 任务执行超时时间
    private int executorTimeout;

    // 任务失败重试次数
    private int executorFailRetryCount;

    // 任务执行重试间隔
    private int executorFailRetryInterval;

    // 触发器状态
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

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getScheduleConf() {
        return scheduleConf;
    }

    public void setScheduleConf(String scheduleConf) {
        this.scheduleConf = scheduleConf;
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

    public String getGlueType() {
        return glueType;
    }

    public void setGlueType(String glueType) {
        this.glueType = glueType;
    }

    public int getExecuteType() {
        return executeType;
    }

    /**
     * executeType is a primitive int, so an object whose setter was never called reports 0 rather
     * than null.
     */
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

    public String getUpstreamJobs() {
        return upstreamJobs;
    }

    /**
     * upstreamJobs is one string capped at 1000 characters when validated; this class does not
     * split or parse it.
     */
    public void setUpstreamJobs(String upstreamJobs) {
        this.upstreamJobs = upstreamJobs;
    }

    public int getSelfDepend() {
        return selfDepend;
    }

    /**
     * selfDepend is a plain int, and nothing here restricts it to particular values.
     */
    public void setSelfDepend(int selfDepend) {
        this.selfDepend = selfDepend;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmConf() {
        return alarmConf;
    }

    public void setAlarmConf(String alarmConf) {
        this.alarmConf = alarmConf;
    }

    public int getExecutorTimeout() {
        return executorTimeout;
    }

    /**
     * The timeout and the two retry settings below are primitive ints with no range annotations,
     * so negative values are stored unchanged.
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

    public int getTriggerStatus() {
        return triggerStatus;
    }

    /**
     * triggerStatus reads 0 until set, like the other int fields.
     */
    public void setTriggerStatus(int triggerStatus) {
        this.triggerStatus = triggerStatus;
    }
    
    public String getExtendQueryField() {
        return extendQueryField;
    }

    /**
     * toString prints extendQueryField right after author, which follows field declaration order
     * rather than the order of these accessors.
     */
    public void setExtendQueryField(String extendQueryField) {
        this.extendQueryField = extendQueryField;
    }

    /**
     * Builds the text by string concatenation, so null fields appear as the word null and ints as
     * decimals; a new object prints as CycleJobInfoVO [jobGuid=null, groupName=null, ...
     * triggerStatus=0].
     */
    @Override
    public String toString() {
        // All 24 fields are listed by hand, so a field added to the class shows up here only if it
        // is also appended to this expression.
        return "CycleJobInfoVO [jobGuid=" + jobGuid + ", groupName=" + groupName + ", scheduleType=" + scheduleType + ", scheduleConf=" + scheduleConf + ", jobDesc=" + jobDesc + ", author=" + author + ", extendQueryField="
                + extendQueryField + ", glueType=" + glueType + ", executeType=" + executeType + ", executorHandler=" + executorHandler + ", glueSource=" + glueSource + ", executorRouteStrategy=" + executorRouteStrategy
                + ", staticExecutorAddress=" + staticExecutorAddress + ", executorBlockStrategy=" + executorBlockStrategy + ", schedulerBlockStrategy=" + schedulerBlockStrategy + ", upstreamJobs=" + upstreamJobs
                + ", selfDepend=" + selfDepend + ", executorParam=" + executorParam + ", alarmType=" + alarmType + ", alarmConf=" + alarmConf + ", executorTimeout=" + executorTimeout + ", executorFailRetryCount="
                + executorFailRetryCount + ", executorFailRetryInterval=" + executorFailRetryInterval + ", triggerStatus=" + triggerStatus + "]";
    }
}
