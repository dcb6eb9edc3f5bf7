/*
 * Runs one job's triggers one at a time on a dedicated thread. Other threads add TriggerParams
 * with pushTriggerQueue, and run takes them in order. For each one it binds a log file, asks the
 * listeners, executes the handler (on a helper thread when a timeout is set), maps the outcome to
 * a handle code, tells the listeners and queues a callback with TriggerCallbackThread. toStop
 * publishes a code and reason through volatile fields and interrupts the thread. The loop then
 * ends, queued triggers are called back with that code, and handler.destroy runs on this thread
 * after init did.
 */
package com.quaralia.job.executor.thread;

import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.conf.JobExecutor;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.JobContextInfo;
import com.quaralia.job.executor.handler.JobExecuteListener;
import com.quaralia.job.executor.log.JobLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One thread per jobId: runs that job's triggers in order, each with its own log file, and queues
 * each result for the callback thread.
 */
public class JobThread extends Thread
{
	private static Logger logger = LoggerFactory.getLogger(JobThread.class);

	private final int jobId;
	private final IJobHandler handler;
	/**
	 * Unbounded, so pushTriggerQueue never blocks or rejects.
	 */
	private final LinkedBlockingQueue<TriggerParam> triggerQueue = new LinkedBlockingQueue<>();

	/**
	 * Written by other threads through toStop and read by run, hence volatile.
	 */
	private volatile boolean toStop = false;
	private volatile int stopCode;
	private volatile String stopReason;

	/**
	 * False while waiting in take; true from the moment a trigger is taken until the next wait.
	 */
	private volatile boolean running = false;

	public JobThread(int jobId, IJobHandler handler)
	{
		this.jobId = jobId;
		this.handler = handler;
		this.setName("epoint-job, JobThread-" + jobId + "-" + System.currentTimeMillis());
	}

	public IJobHandler getHandler()
	{
		return handler;
	}

	public ReturnT<String> pushTriggerQueue(TriggerParam triggerParam)
	{
		// Adding to the unbounded queue does not fail, so the result is SUCCESS; the trigger runs
		// later on this thread.
		triggerQueue.add(triggerParam);
		return ReturnT.SUCCESS;
	}

	/**
	 * Ends the thread; the run under way and every queued trigger are called back with code and
	 * reason.
	 */
	public void toStop(int stopCode, String stopReason)
	{
		// Code and reason are written before the volatile toStop flag, so a thread that sees
		// toStop as true also sees both.
		this.stopCode = stopCode;
		this.stopReason = stopReason;
		this.toStop = true;
		// The interrupt wakes take, or reaches a running handler or the timed wait in execute.
		this.interrupt();
	}

	public boolean isRunningOrHasQueue()
	{
		return running || !triggerQueue.isEmpty();
	}

	@Override
	public void run()
	{
		// A failing init is only logged, and triggers still run.
		try {
			handler.init();
		}
		catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}

		while (!toStop) {
			running = false;
			TriggerParam triggerParam;
			try {
				triggerParam = triggerQueue.take();
			}
			catch (InterruptedException e) {
				// An interrupt with no stop request just loops back to take; with one, the while
				// test ends the loop.
				continue;
			}
			running = true;
			// Each trigger gets its own log file, named from its log date and id, so the JobLogger
			// output below lands there.
			JobLogger.bind(JobLogger.makeLogFileName(triggerParam.getLogDateTime(), triggerParam.getLogId()));
			JobLogger.log("----------- epoint-job 任务开始执行 ----------- 参数：" + triggerParam.getExecutorParams());
			ReturnT<String> result;
			Throwable error = null;
			try {
				// A listener that vetoes skips the handler and yields INTERCEPT_BEFORE_EXECUTE. A
				// listener that throws is caught below as a handler exception.
				result = beforeExecute(triggerParam) ? toHandleResult(execute(triggerParam))
						: ReturnT.<String>customFail(HandleCode.INTERCEPT_BEFORE_EXECUTE, "任务执行前被拦截");
			}
			catch (TimeoutException e) {
				result = ReturnT.customFail(HandleCode.EXECUTE_TIMEOUT, "任务执行超时");
			}
			catch (Throwable e) {
				// FutureTask.get wraps exceptions from the timeout thread in ExecutionException,
				// so the cause is reported instead. A handler throwing IllegalStateException
				// yields that exception's text as the message.
				error = e instanceof ExecutionException ? e.getCause() : e;
				result = ReturnT.customFail(HandleCode.JOBHANDLER_EXCEPTION, error.toString());
			}
			// A kill or a cover ends the run, whatever the handler made of the interrupt.
			if (toStop) {
				result = ReturnT.customFail(stopCode, stopReason);
			}
			else if (error != null) {
				JobLogger.log(error);
			}
			JobLogger.log("----------- epoint-job 任务执行结束 ----------- 结果：" + result.getCode() + " " + result.getMsg());
			// Listeners see the final result, including a stop override, and still get the error
			// when a stop replaced its result.
			afterExecute(triggerParam, result, error);
			callback(triggerParam, result.getCode(), result.getMsg());
		}

		// The triggers still queued never run.
		TriggerParam triggerParam;
		// poll returns null once the queue is empty; each remaining trigger is called back with
		// stopCode and stopReason.
		while ((triggerParam = triggerQueue.poll()) != null) {
			callback(triggerParam, stopCode, stopReason);
		}

		try {
			// destroy runs after the last callback is queued, and its failure is only logged.
			handler.destroy();
		}
		catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}
		logger.info(">>>>>>>>>>> epoint-job JobThread stoped, jobId:{}, stopReason:{}", jobId, stopReason);
	}

	/**
	 * Runs within executorTimeout seconds when it is above 0, on a second thread that is
	 * interrupted when time is up or the job is stopped.
	 */
	private ReturnT<String> execute(TriggerParam triggerParam) throws Exception
	{
		final JobContextInfo jobContextInfo = new JobContextInfo(triggerParam);
		// A timeout of 0 or less runs the handler on this thread with no limit.
		if (triggerParam.getExecutorTimeout() <= 0) {
			return handler.execute(jobContextInfo);
		}
		FutureTask<ReturnT<String>> futureTask = new FutureTask<ReturnT<String>>(new Callable<ReturnT<String>>() {
			@Override
			public ReturnT<String> call() throws Exception
			{
				return handler.execute(jobContextInfo);
			}
		});
		Thread futureThread = new Thread(futureTask, getName() + "-timeout");
		futureThread.start();
		try {
			// With executorTimeout 30, get waits up to 30 s. On expiry, TimeoutException goes up
			// to run, which reports EXECUTE_TIMEOUT.
			return futureTask.get(triggerParam.getExecutorTimeout(), TimeUnit.SECONDS);
		}
		finally {
			// The interrupt runs on every exit, so a timed-out or stopped run is asked to end;
			// after a normal finish the task is already done.
			futureThread.interrupt();
		}
	}

	/**
	 * 200 stays a success, another code is a failure with its message, and null is an invalid result.
	 */
	private ReturnT<String> toHandleResult(ReturnT<String> result)
	{
		// A handler returning null becomes JOBHANDLER_RESULT_INVALID.
		if (result == null) {
			return ReturnT.customFail(HandleCode.JOBHANDLER_RESULT_INVALID, "任务返回结果无效");
		}
		// Any code other than EXECUTE_SUCCESS collapses to EXECUTE_FAIL and keeps its message: a
		// handler's code 123 with "x" becomes EXECUTE_FAIL with "x".
		return new ReturnT<String>(result.getCode() == HandleCode.EXECUTE_SUCCESS ? HandleCode.EXECUTE_SUCCESS
				: HandleCode.EXECUTE_FAIL, result.getMsg());
	}

	private boolean beforeExecute(TriggerParam triggerParam)
	{
		// Listeners are asked in list order, and the first false stops the rest from being asked.
		for (JobExecuteListener listener : JobExecutor.getJobExecuteListeners()) {
			if (!listener.beforeExecute(triggerParam)) {
				return false;
			}
		}
		return true;
	}

	private void afterExecute(TriggerParam triggerParam, ReturnT<String> result, Throwable error)
	{
		// Each listener gets its own try, so one failing afterExecute does not skip the others.
		for (JobExecuteListener listener : JobExecutor.getJobExecuteListeners()) {
			try {
				listener.afterExecute(triggerParam, result, error);
			}
			catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	private void callback(TriggerParam triggerParam, int handleCode, String handleMsg)
	{
		// Only logId, log date, code and message are sent; schedulerName picks which scheduler
		// receives them.
		HandleCallbackParam callback = new HandleCallbackParam();
		callback.setLogId(triggerParam.getLogId());
		callback.setLogDateTim(triggerParam.getLogDateTime());
		callback.setHandleCode(handleCode);
		callback.setHandleMsg(handleMsg);
		TriggerCallbackThread.pushCallBack(triggerParam.getSchedulerName(), callback);
	}
}
