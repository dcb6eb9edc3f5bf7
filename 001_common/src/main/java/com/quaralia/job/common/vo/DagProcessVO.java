/*
 * Carries the definition-level settings of one DAG: name, description, type, schedule expression,
 * daily start time, trigger status, author, alarm settings and a parameter string. String fields
 * are capped by @Size annotations that apply only when a validator checks the object. The int
 * fields are unbounded and read 0 until set. toString prints all eleven fields in declaration
 * order.
 */
package com.quaralia.job.common.vo;

import javax.validation.constraints.Size;

/**
 * DAG接口传参VO
 */
public class DagProcessVO {
    // DAG流程ID
    @Size(max = 50)
    private String dagGuid;
    
    // DAG名称
    @Size(max = 100)
    private String dagName;
    
    // 描述
    @Size(max = 100)
    private String description;
    
    // DAG类型
    private int dagType;
    
    // DAG调度配置
    @Size(max = 128)
    private String dagCron;
    
    // 每日Dag开始执行时间
    @Size(max = 8)
    private String dailyDagTime;
    
    // Dag触发器状态
    private int dagTriggerStatus;
    
    /**
     * The author name is capped at 64 characters when validated.
     */
    @Size(max = 64)
    private String author;
    
    // 任务报警类型
    private int alarmType;
    // 任务告警
    @Size(max = 255)
    private String alarmEmail;
    
    // 参数
    @Size(max = 512)
    private String executorParam;

    public String getDagGuid() {
        return dagGuid;
    }

    public void setDagGuid(String dagGuid) {
        this.dagGuid = dagGuid;
    }

    public String getDagName() {
        return dagName;
    }

    public void setDagName(String dagName) {
        this.dagName = dagName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDagCron() {
        return dagCron;
    }

    /**
     * dagCron is stored as given; nothing in this class parses or checks the expression beyond its
     * 128-character cap.
     */
    public void setDagCron(String dagCron) {
        this.dagCron = dagCron;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmEmail() {
        return alarmEmail;
    }

    public void setAlarmEmail(String alarmEmail) {
        this.alarmEmail = alarmEmail;
    }

    public int getDagTriggerStatus() {
        return dagTriggerStatus;
    }

    public void setDagTriggerStatus(int dagTriggerStatus) {
        this.dagTriggerStatus = dagTriggerStatus;
    }

    public int getDagType() {
        return dagType;
    }

    /**
     * dagType is a primitive int with no range check, so a DAG built without calling this setter
     * has type 0.
     */
    public void setDagType(int dagType) {
        this.dagType = dagType;
    }

    public String getDailyDagTime() {
        return dailyDagTime;
    }

    /**
     * dailyDagTime allows at most 8 characters when validated, so a nine-character value fails;
     * the format of the value is not checked here.
     */
    public void setDailyDagTime(String dailyDagTime) {
        this.dailyDagTime = dailyDagTime;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }
    
    /**
     * Every field is concatenated, so alarmEmail and executorParam appear in full in any log line
     * that prints this object.
     */
    @Override
    public String toString() {
        return "DagProcessVO [dagGuid=" + dagGuid + ", dagName=" + dagName + ", description=" + description + ", dagType=" + dagType + ", dagCron=" + dagCron + ", dailyDagTime=" + dailyDagTime + ", dagTriggerStatus="
                + dagTriggerStatus + ", author=" + author + ", alarmType=" + alarmType + ", alarmEmail=" + alarmEmail + ", executorParam=" + executorParam + "]";
    }
   
}
