/*
 * Gathers the integer result codes of a job execution: 0 as the initial value, 200 for success,
 * 500 for a generic failure, and 501 to 508 as specific failure causes.
 */
package com.quaralia.job.common.enums;

public class HandleCode {

    public static final int EXECUTE_INIT = 0;
    public static final int EXECUTE_SUCCESS = 200;
    public static final int EXECUTE_FAIL = 500;

    //定制化的code
    public static final int MANUAL_TERMINATION = 501; // 人工终止
    public static final int EXECUTE_TIMEOUT = 502; // 超时
    public static final int JOBHANDLER_EXCEPTION = 503; // jobHandler报错
    public static final int JOBHANDLER_CHANGE = 504; // 未查到相应的jobhandler，可能JobHandler名称更改
    public static final int EXECUTOR_COVER_EARLY = 505; // 任务被延后执行
    public static final int JOBHANDLER_RESULT_INVALID = 506; // jobhandler返回结果无效
    public static final int INTERCEPT_BEFORE_EXECUTE = 507; //执行前拦截
    public static final int JOB_LOSED = 508; //执行器联系不上，判定掉线
}
