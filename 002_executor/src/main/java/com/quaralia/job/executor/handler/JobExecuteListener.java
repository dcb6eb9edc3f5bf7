package com.quaralia.job.executor.handler;

import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.vo.ReturnT;

/**
 * 任务勾子接口，可以进行自定义操作，例如记录任务日志
 * 
 */
public interface JobExecuteListener {
	/**
	 * 任务触发前调用
	 * 
	 * @param triggerParam
	 * @return
	 */
	public boolean beforeExecute(TriggerParam triggerParam);

	/**
	 * 任务触发后调用
	 * 
	 * @param triggerParam
	 * @param returnT
	 * @param e
	 */
	public void afterExecute(TriggerParam triggerParam, ReturnT<String> returnT, Throwable e);
}
