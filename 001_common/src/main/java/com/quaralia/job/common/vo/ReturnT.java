/*
 * Generic result wrapper holding a code, a message and typed content, with factories for failures
 * and one shared success constant.
 */
package com.quaralia.job.common.vo;

/**
 * 接口返回结果：code 为 200 表示成功，其余为失败
 */
public class ReturnT<T> {

    public static final int SUCCESS_CODE = 200;

    public static final int FAIL_CODE = 500;

    /**
     * One shared mutable instance with a null message and null content. Its setters are public, so
     * changing it would affect every user; treat it as read-only.
     */
    public static final ReturnT<String> SUCCESS = new ReturnT<>(SUCCESS_CODE, null);

    private int code;

    private String msg;

    private T content;

    /**
     * Leaves code at 0, which success() reports as a failure. JSON readers such as JacksonUtil use
     * it to create an instance before filling fields.
     */
    public ReturnT() {
    }

    public ReturnT(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static <T> ReturnT<T> returnFail(String msg) {
        return new ReturnT<>(FAIL_CODE, msg);
    }

    /**
     * Any code can be passed, including 200, which success() would then report as success.
     */
    public static <T> ReturnT<T> customFail(int code, String msg) {
        return new ReturnT<>(code, msg);
    }

    public boolean success() {
        return code == SUCCESS_CODE;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ReturnT [code=" + code + ", msg=" + msg + ", content=" + content + "]";
    }
}
