package com.quaralia.job.common.enums;

/**
 * 触发结果Code
 */
public class TriggerCode {

    
    /**
     * 初始化（待触发）
     */
    public final static int TRIGGER_INIT = 0;
	/**
	 * 成功
	 */
	public final static int TRIGGER_SUCCESS = 200;
	/**
	 * 失败
	 */
	public final static int TRIGGER_FAIL = 400;

	/**
	 * 任务配置有问题：如调度策略，任务handler缺失
	 */
	public final static int CONFIG_ERROR = 401;
	/**
	 * 被执行器拒绝（流量控制，如阻塞策略）
	 */
	public final static int EXECUTOR_DISCARD_LATER = 402;
	/**
	 * 执行收集RPC请求时异常：如无法连接、连接超时、读超时
	 */
	public final static int EXECUTOR_RPC_ERROR = 403;
	
	/**
	 * 调度中心提示后台线程繁忙,被拒绝执行
	 */
	public final static int SCHEDULER_DISCARD_LATER = 404;
	
	/**
     * DAG任务前置条件未满足
     */
	public final static int DAG_PRECONDITIONS_NOT_MET = 405;
	
	/**
     * DAG任务已经运行中,不允许并发运行
     */
	public final static int DAG_TASK_ALREADY_RUNNING = 406;
	
	/**
     * 执行器地址为空
     */
	public final static int EXECUTOR_ADDRESS_EMPTY = 407;
    
	/**
     * 无法路由到执行器
     */
	public final static int UNABLE_ROUTE_EXECUTOR = 408;
    
	/**
     * 执行器忙,资源不足,导致无法执行
     */
	public final static int EXECUTOR_RESOURCE_NOT_ENOUGH = 409;
    
	/**
     * jobhandler不存在
     */
	public final static int JOBHANDLER_NOT_FOUND = 410;
    
	/**
     * 连接被拒绝
     */
	public final static int EXECUTOR_RPC_CONNECTION_FAIL = 411;
	
	/**
     * 连接超时
     */
	public final static int EXECUTOR_RPC_CONNECT_TIMEOUT = 412;
	
	/**
     * 连接后超时
     */
	public final static int EXECUTOR_RPC_READ_TIMEOUT = 413;
	
	/**
     * JobHandler参数配置无效
     */
	public final static int JOBHANDLER_PARAM_INVALID = 414;
	
	/**
     * 暂停中任务禁止通过手动重试触发
     */
	public final static int JOB_SUSPEND = 415;
	
	/**
     * 任务已执行成功，无需重试
     */
	public final static int JOB_RETRY_REPEAT = 416;
}
