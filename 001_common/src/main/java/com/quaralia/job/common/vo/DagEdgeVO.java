/*
 * Describes one edge of a DAG definition. It joins a start task id to an end task id within the
 * DAG named by dagGuid, and it may carry a comparison given as an Integer code plus the right-hand
 * data to compare against. It has accessors only, with no validation and no toString override.
 */
package com.quaralia.job.common.vo;

/**
 * DAG边VO
 */
public class DagEdgeVO {
    
    // DAG边ID
    private String dagEdgeGuid;
    
    // DAG流程ID
    private String dagGuid;
    
    // DAG边开始任务ID
    private String startTaskGuid;
    
    // DAG边结束任务ID
    private String endTaskGuid;
    
    // 表达式逻辑关系
    private Integer expression;
    
    // 表达式进行对比的数据
    private String expressionRightData;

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

    public String getStartTaskGuid() {
        return startTaskGuid;
    }

    public void setStartTaskGuid(String startTaskGuid) {
        this.startTaskGuid = startTaskGuid;
    }

    public String getEndTaskGuid() {
        return endTaskGuid;
    }

    public void setEndTaskGuid(String endTaskGuid) {
        this.endTaskGuid = endTaskGuid;
    }

    public String getExpressionRightData() {
        return expressionRightData;
    }

    public void setExpressionRightData(String expressionRightData) {
        this.expressionRightData = expressionRightData;
    }

    /**
     * expression is a boxed Integer, so it is null when no comparison was set, and assigning this
     * getter's result to an int then throws NullPointerException.
     */
    public Integer getExpression() {
        return expression;
    }

    public void setExpression(Integer expression) {
        this.expression = expression;
    }
    
}
