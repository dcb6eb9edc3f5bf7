/*
 * Describes one version of a DAG flow, keyed by dagVersionGuid and tied to its flow by dagGuid. It
 * has an int type, an int status, a daily date and an added time. DagInstanceVO refers back to it
 * through fields with the same two names.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

/**
 * DAG流程版本
 */
public class DagVersionVO {

    private String dagVersionGuid;
    private String dagGuid;
    /**
     * Int codes whose meaning this class does not fix; both read as 0 until set.
     */
    private int dagType;
    private int status;
    private Date dailyDagDate;
    private Date addTime;

    public String getDagVersionGuid() {
        return dagVersionGuid;
    }

    public void setDagVersionGuid(String dagVersionGuid) {
        this.dagVersionGuid = dagVersionGuid;
    }

    public String getDagGuid() {
        return dagGuid;
    }

    public void setDagGuid(String dagGuid) {
        this.dagGuid = dagGuid;
    }

    public int getDagType() {
        return dagType;
    }

    public void setDagType(int dagType) {
        this.dagType = dagType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getDailyDagDate() {
        return dailyDagDate;
    }

    public void setDailyDagDate(Date dailyDagDate) {
        this.dailyDagDate = dailyDagDate;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }
}
