/*
 * Pairs each executor address type with an integer code, 0 for automatic registration and 1 for
 * manual entry.
 */
package com.quaralia.job.page.enums;

/**
 * 执行器地址类型
 */
public enum AddressType {

    /**
     * 自动注册
     **/
    自动注册(0),
    /**
     * 手动录入
     **/
    手动注册(1)
    ;

    AddressType(int type) {
        this.type = type;
    }

    private final int type;

    public int getType() {
        return type;
    }

}
