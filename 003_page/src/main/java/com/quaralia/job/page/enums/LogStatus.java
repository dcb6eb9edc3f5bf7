/*
 * Log status values with integer codes 0 to 5, where 0 stands for all logs.
 */
package com.quaralia.job.page.enums;

public enum LogStatus {
    /**
     * 所有
     **/
    所有(0),
    /**
     * 执行成功
     **/
    成功(1),
    /**
     * 执行失败
     **/
    失败(2),
    /**
     * 执行中
     **/
    进行中(3),
    /**
     * 未启动执行
     **/
    触发失败(4),
    /**
     * 执行失败
     **/
    执行失败(5);

    LogStatus(int status) {
        this.status = status;
    }

    private final int status;

    public int getStatus() {
        return status;
    }
}
