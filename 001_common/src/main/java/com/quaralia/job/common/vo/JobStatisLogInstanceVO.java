/*
 * A slim log row for statistics. It keeps the log id, the job and its kind flag, the trigger time
 * and the two outcome codes, but none of the messages or addresses a JobLogVO holds.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

/**
 * 统计日志行，jobFlag：0 普通任务，2 DAG任务
 */
public class JobStatisLogInstanceVO {

    private long logId;
    private String jobGuid;
    /**
     * Int defaulting to 0, which the class note reads as an ordinary job; no value is rejected.
     */
    private int jobFlag;
    private Date triggerTime;
    private int triggerCode;
    private int handleCode;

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

    public int getJobFlag() {
        return jobFlag;
    }

    public void setJobFlag(int jobFlag) {
        this.jobFlag = jobFlag;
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

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }
}
