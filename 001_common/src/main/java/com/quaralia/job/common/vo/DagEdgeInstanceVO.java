/*
 * Holds the runtime record of one DAG edge within one DAG run. It is keyed by its own id and
 * linked by id strings to the run, the DAG, the edge, the DAG version and the edge version. It has
 * accessors only and no validation annotations. It does not override toString, so printing it
 * gives the Object default of class name and hash.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

/**
 * DAG边实例VO
 */
public class DagEdgeInstanceVO {
    // DAG边实例主键
    private String dagEdgeInstanceGuid;

    // DAG流程实例ID
    private String dagInstanceGuid;

    // DAG流程ID
    private String dagGuid;

    // DAG边ID
    private String dagEdgeGuid;

    // DAG版本ID
    private String dagVersionGuid;

    // DAG边版本ID
    private String dagEdgeVersionGuid;
    
    // DAG边状态
    private int edgeStatus;
    
    // 消息
    private String msg;
    
    // 开始时间
    private Date startTime;

    public String getDagEdgeInstanceGuid() {
        return dagEdgeInstanceGuid;
    }

    public void setDagEdgeInstanceGuid(String dagEdgeInstanceGuid) {
        this.dagEdgeInstanceGuid = dagEdgeInstanceGuid;
    }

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

    public String getDagEdgeGuid() {
        return dagEdgeGuid;
    }

    public void setDagEdgeGuid(String dagEdgeGuid) {
        this.dagEdgeGuid = dagEdgeGuid;
    }

    public String getDagVersionGuid() {
        return dagVersionGuid;
    }

    public void setDagVersionGuid(String dagVersionGuid) {
        this.dagVersionGuid = dagVersionGuid;
    }

    public String getDagEdgeVersionGuid() {
        return dagEdgeVersionGuid;
    }

    public void setDagEdgeVersionGuid(String dagEdgeVersionGuid) {
        this.dagEdgeVersionGuid = dagEdgeVersionGuid;
    }
    
    public int getEdgeStatus() {
        return edgeStatus;
    }

    /**
     * edgeStatus is a primitive int and reads 0 until set; the values it may take are not defined
     * in this class.
     */
    public void setEdgeStatus(int edgeStatus) {
        this.edgeStatus = edgeStatus;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * The Date is stored and returned by reference, so changing the Date object a caller holds
     * also changes the start time seen here.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
