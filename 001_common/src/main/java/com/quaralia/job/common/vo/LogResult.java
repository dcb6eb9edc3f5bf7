/*
 * Plain bean with no logic. The line numbers are ints defaulting to 0, and nothing checks that
 * toLineNum is not below fromLineNum.
 */
package com.quaralia.job.common.vo;

/**
 * 执行日志的一段：开始行、结束行、内容与是否执行完毕
 */
public class LogResult {

    private int fromLineNum;
    private int toLineNum;
    private String logContent;
    /**
     * The field is named isEnd, but its accessors are isEnd and setEnd, so accessor-based tools
     * see a bean property named end.
     */
    private boolean isEnd;

    public int getFromLineNum() {
        return fromLineNum;
    }

    public void setFromLineNum(int fromLineNum) {
        this.fromLineNum = fromLineNum;
    }

    public int getToLineNum() {
        return toLineNum;
    }

    public void setToLineNum(int toLineNum) {
        this.toLineNum = toLineNum;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }
}
