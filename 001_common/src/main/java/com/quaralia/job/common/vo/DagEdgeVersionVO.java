/*
 * Holds an edge as captured in one DAG version. Besides its own id and the version id, it keeps
 * the edge id and the DAG id, and its two ends are task version ids instead of task ids. Its
 * comparison code and data have the same shape as on the unversioned edge. The class has accessors
 * only.
 */
package com.quaralia.job.common.vo;

/**
 * DAG版本边VO
 */
public class DagEdgeVersionVO {
   
    //版本边guid  
    private String dagEdgeVersionGuid;
    
    //版本guid
    private String dagVersionGuid;
    
    // DAG边ID
    private String dagEdgeGuid;
    
    // DAG流程ID
    private String dagGuid;
    
    // DAG边开始任务版本ID
    private String startTaskVersionGuid;
    
    // DAG边结束任务版本ID
    private String endTaskVersionGuid;
    
    // 表达式逻辑关系
    private Integer expression;
    
    // 表达式进行对比的数据
    private String expressionRightData;

    public String getDagEdgeVersionGuid() {
        return dagEdgeVersionGuid;
    }

    public void setDagEdgeVersionGuid(String dagEdgeVersionGuid) {
        this.dagEdgeVersionGuid = dagEdgeVersionGuid;
    }

    public String getDagVersionGuid() {
        return dagVersionGuid;
    }

    public void setDagVersionGuid(String dagVersionGuid) {
        this.dagVersionGuid = dagVersionGuid;
    }

    public String getDagEdgeGuid() {
        return dagEdgeGuid;
    }

    public void setDagEdgeGuid(String dagEdgeGuid) {
        this.dagEdgeGuid = dagEdgeGuid;
    }

    public String getDagGuid() {
        return dagGuid;
    }

    public void setDagGuid(String dagGuid) {
        this.dagGuid = dagGuid;
    }

    public String getStartTaskVersionGuid() {
        return startTaskVersionGuid;
    }

    /**
     * The ends are task version ids; DagTaskVersionVO carries such an id as dagTaskVersionGuid
     * alongside its plain dagTaskGuid.
     */
    public void setStartTaskVersionGuid(String startTaskVersionGuid) {
        this.startTaskVersionGuid = startTaskVersionGuid;
    }

    public String getEndTaskVersionGuid() {
        return endTaskVersionGuid;
    }

    public void setEndTaskVersionGuid(String endTaskVersionGuid) {
        this.endTaskVersionGuid = endTaskVersionGuid;
    }

    public Integer getExpression() {
        return expression;
    }

    /**
     * This is a nullable Integer, as on the unversioned edge, so unboxing a null value throws
     * NullPointerException.
     */
    public void setExpression(Integer expression) {
        this.expression = expression;
    }

    public String getExpressionRightData() {
        return expressionRightData;
    }

    public void setExpressionRightData(String expressionRightData) {
        this.expressionRightData = expressionRightData;
    }
}
