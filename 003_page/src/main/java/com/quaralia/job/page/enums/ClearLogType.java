/*
 * Lists the log-clearing choices: by age from one month to one year, by kept count from one
 * thousand to one hundred thousand, or everything. Each carries a code from 0 to 8 in declaration
 * order.
 */
package com.quaralia.job.page.enums;

public enum ClearLogType {
    /**
     * 清理一个月之前日志数据
     */
    清理一个月之前日志数据(0),
    /**
     * 清理三个月之前日志数据
     */
    清理三个月之前日志数据(1),
    /**
     * 清理六个月之前日志数据
     */
    清理六个月之前日志数据(2),
    /**
     * 清理一年之前日志数据
     */
    清理一年之前日志数据(3),
    /**
     * 清理一千条以前日志数据
     */
    清理一千条以前日志数据(4),
    /**
     * 清理一万条以前日志数据
     */
    清理一万条以前日志数据(5),
    /**
     * 清理三万条以前日志数据
     */
    清理三万条以前日志数据(6),
    /**
     * 清理十万条以前日志数据
     */
    清理十万条以前日志数据(7),
    /**
     * 清理所有日志数据
     */
    清理所有日志数据(8);

    ClearLogType(int type) {
        this.type = type;
    }

    private final int type;

    public int getType() {
        return type;
    }
}
