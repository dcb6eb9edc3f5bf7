/*
 * Handles the scheduler's calls on this executor. run resolves the handler for the trigger's glue
 * type, decides whether the job's existing thread can be kept, applies the block strategy, and
 * queues the trigger on the kept thread or a newly registered one. Replacing a thread stops the
 * old one with a code and reason. kill removes the job's thread, and log reads a run's log from a
 * given line onward.
 */
package com.quaralia.job.executor.rpc;

import com.quaralia.job.common.enums.ExecutorBlockStrategyEnum;
import com.quaralia.job.common.enums.GlueTypeEnum;
import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.rpc.scheduler.ExecutorBiz;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.conf.JobExecutor;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.impl.GlueJobHandler;
import com.quaralia.job.executor.log.JobLogger;
import com.quaralia.job.executor.thread.JobThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行器对调度中心提供的操作：心跳、忙碌检测、触发、终止与读取日志
 */
public class ExecutorBizImpl implements ExecutorBiz
{
	private static Logger logger = LoggerFactory.getLogger(ExecutorBizImpl.class);

	@Override
	public ReturnT<String> beat()
	{
		return ReturnT.SUCCESS;
	}

	@Override
	public ReturnT<String> idleBeat(int jobId)
	{
		JobThread jobThread = JobExecutor.loadJobThread(jobId);
		// Busy means the job's thread is executing or has queued triggers; a job with no thread
		// counts as idle.
		if (jobThread != null && jobThread.isRunningOrHasQueue()) {
			return ReturnT.returnFail("任务正在执行或有待执行的触发");
		}
		return ReturnT.SUCCESS;
	}

	@Override
	public ReturnT<String> run(TriggerParam triggerParam)
	{
		JobThread jobThread = JobExecutor.loadJobThread(triggerParam.getJobId());
		IJobHandler jobHandler = jobThread != null ? jobThread.getHandler() : null;
		String removeOldReason = null;
		// Used unless COVER_EARLY replaces it below; removeOldReason stays null when no thread is
		// replaced.
		int removeOldCode = HandleCode.JOBHANDLER_CHANGE;

		GlueTypeEnum glueType = GlueTypeEnum.match(triggerParam.getGlueType());
		if (glueType == GlueTypeEnum.JAVA) {
			IJobHandler newJobHandler = JobExecutor.loadJobHandler(triggerParam.getExecutorHandler());
			if (newJobHandler == null) {
				return ReturnT.customFail(TriggerCode.JOBHANDLER_NOT_FOUND,
						"jobhandler[" + triggerParam.getExecutorHandler() + "]不存在");
			}
			// Compared by identity: the thread is kept only while it runs the very handler
			// registered under this name.
			if (jobThread != null && jobHandler != newJobHandler) {
				removeOldReason = "更换JobHandler或更换任务模式，终止旧任务线程";
				jobThread = null;
			}
			jobHandler = newJobHandler;
		}
		else if (glueType != null) {
			if (jobThread != null && !(jobHandler instanceof GlueJobHandler
					&& ((GlueJobHandler) jobHandler).sameGlue(glueType, triggerParam.getGlueSource()))) {
				removeOldReason = "更换任务模式或GLUE源码，终止旧任务线程";
				jobThread = null;
			}
			// A kept thread keeps its compiled handler, so unchanged GROOVY source is not compiled
			// again.
			if (jobThread == null) {
				try {
					jobHandler = new GlueJobHandler(glueType, triggerParam.getGlueSource());
				}
				catch (Exception e) {
					logger.error(e.getMessage(), e);
					// On compile failure nothing is registered, so any existing thread is left as
					// it was.
					return ReturnT.returnFail(e.toString());
				}
			}
		}
		else {
			return ReturnT.customFail(TriggerCode.CONFIG_ERROR, "glueType[" + triggerParam.getGlueType() + "]无效");
		}

		if (jobThread != null) {
			ExecutorBlockStrategyEnum blockStrategy = ExecutorBlockStrategyEnum
					.match(triggerParam.getExecutorBlockStrategy(), ExecutorBlockStrategyEnum.SERIAL_EXECUTION);
			if (blockStrategy == ExecutorBlockStrategyEnum.DISCARD_LATER && jobThread.isRunningOrHasQueue()) {
				return ReturnT.customFail(TriggerCode.EXECUTOR_DISCARD_LATER, "阻塞处理策略生效：" + blockStrategy.getTitle());
			}
			// COVER_EARLY drops the busy thread: a new thread is registered and the old one is
			// stopped with EXECUTOR_COVER_EARLY.
			if (blockStrategy == ExecutorBlockStrategyEnum.COVER_EARLY && jobThread.isRunningOrHasQueue()) {
				removeOldReason = "阻塞处理策略生效：" + blockStrategy.getTitle();
				removeOldCode = HandleCode.EXECUTOR_COVER_EARLY;
				jobThread = null;
			}
		}

		if (jobThread == null) {
			jobThread = JobExecutor.registJobThread(triggerParam.getJobId(), jobHandler, removeOldCode, removeOldReason);
		}
		return jobThread.pushTriggerQueue(triggerParam);
	}

	@Override
	public ReturnT<String> kill(int jobId)
	{
		// A missing thread still returns the success code, only with a message saying it had
		// already ended.
		if (JobExecutor.removeJobThread(jobId, HandleCode.MANUAL_TERMINATION, "人工终止") == null) {
			return new ReturnT<String>(ReturnT.SUCCESS_CODE, "任务线程已终止");
		}
		return ReturnT.SUCCESS;
	}

	@Override
	public ReturnT<LogResult> log(long logDateTim, long logId, int fromLineNum)
	{
		ReturnT<LogResult> rtn = new ReturnT<LogResult>(ReturnT.SUCCESS_CODE, null);
		rtn.setContent(JobLogger.readLog(JobLogger.makeLogFileName(logDateTim, logId), fromLineNum));
		return rtn;
	}
}
