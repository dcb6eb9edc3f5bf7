/*
 * Registers the app's job handler names with the registry as one JOBHANDLER batch. A daemon thread
 * retries every 30 seconds until a registration succeeds. A successful call made with stop set to
 * true sets the volatile toStop flag, which ends the loop. No other code in this class sets that
 * flag.
 */
package com.quaralia.job.executor.thread;

import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.conf.JobExecutor;
import com.quaralia.job.registry.client.enums.RegistryConfig;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobHandlerRegistryThread
{
	private static Logger logger = LoggerFactory.getLogger(JobHandlerRegistryThread.class);

	private static JobHandlerRegistryThread instance = new JobHandlerRegistryThread();

	public static JobHandlerRegistryThread getInstance()
	{
		return instance;
	}

	private Thread registryThread;
	private volatile boolean toStop = false;

	public void start(final String appName, final Set<String> jobHandlerSet)
	{
		// valid
		if (jobHandlerSet == null || jobHandlerSet.isEmpty()) {
			return;
		}
		if (appName == null || appName.trim().length() == 0) {
			logger.warn(">>>>>>>>>>> epoint-job, jobHandler registry config fail, appName is null.");
			return;
		}

		registryThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				while (!toStop) {
					// Passing true makes the first success end this loop.
					registryJobHandler(appName, jobHandlerSet, true);
					try {
						if (!toStop) {
							TimeUnit.SECONDS.sleep(30L);
						}
					}
					catch (InterruptedException e) {
						if (!toStop) {
							logger.warn(">>>>>>>>>>> epoint-job, executor registry thread interrupted, error msg:{}",
									e.getMessage());
						}
					}
				}
			}
		});
		registryThread.setDaemon(true);
		registryThread.setName("epoint-job, executor JobHandlerRegistryThread");
		registryThread.start();
	}

	/**
	 * Can also be called directly for a one-off batch registration; with stop false it leaves any
	 * running retry loop alone. Failed results and exceptions are logged, not thrown, so callers
	 * get no signal.
	 */
	public void registryJobHandler(final String appName, final Set<String> jobHandlerSet, boolean stop)
	{
		// registry
		try {
			ReturnT<String> registryResult = JobExecutor.getRegistryClient().batchRegistry(
					RegistryConfig.RegistType.JOBHANDLER.name(),
					appName,
					jobHandlerSet.toArray(new String[jobHandlerSet.size()]));
			// A null result is treated as failure and logged, and the loop retries on its next
			// pass.
			if (registryResult != null && ReturnT.SUCCESS_CODE == registryResult.getCode()) {
				logger.info(">>>>>>>>>>> epoint-job jobHandler registry success");
				if (stop) {
					toStop = true;
				}
			}
			else {
				logger.info(">>>>>>>>>>> epoint-job jobHandler registry fail, {}", registryResult);
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
