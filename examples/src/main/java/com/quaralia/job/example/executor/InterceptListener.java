/*
 * Vetoes any execution whose executor params are exactly "intercept" by returning false from
 * beforeExecute; null params still run. After each execution it logs the log id and result.
 */
package com.quaralia.job.example.executor;

import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.handler.JobExecuteListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 示例：任务勾子，拦截参数为 "intercept" 的执行，并记录每次执行结果
 */
public class InterceptListener implements JobExecuteListener {

	private static final Logger logger = LoggerFactory.getLogger(InterceptListener.class);

	@Override
	public boolean beforeExecute(TriggerParam triggerParam) {
		return !"intercept".equals(triggerParam.getExecutorParams());
	}

	@Override
	public void afterExecute(TriggerParam triggerParam, ReturnT<String> returnT, Throwable e) {
		logger.info("任务执行结束，logId：{}，结果：{}", triggerParam.getLogId(), returnT);
	}
}
