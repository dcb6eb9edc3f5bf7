/*
 * Carries one execution result back: logId and logDateTim tie it to a log record, and handleCode
 * with handleMsg give the outcome. toString prints all four fields for logging.
 */
package com.quaralia.job.common.rpc.scheduler;

/**
 * 执行结果回调参数
 */
public class HandleCallbackParam {

    private long logId;
    /**
     * Spelled logDateTim, and the getter and setter use the same spelling, so tools that read bean
     * accessors see a property named logDateTim.
     */
    private long logDateTim;
    private int handleCode;
    private String handleMsg;

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getLogDateTim() {
        return logDateTim;
    }

    public void setLogDateTim(long logDateTim) {
        this.logDateTim = logDateTim;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }

    public String getHandleMsg() {
        return handleMsg;
    }

    public void setHandleMsg(String handleMsg) {
        this.handleMsg = handleMsg;
    }

    @Override
    public String toString() {
        return "HandleCallbackParam [logId=" + logId + ", logDateTim=" + logDateTim + ", handleCode=" + handleCode + ", handleMsg=" + handleMsg + "]";
    }
}
