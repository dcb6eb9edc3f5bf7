/*
 * Keeps this executor registered as an EXECUTOR entry for its app name and address, sending host
 * load figures every RegistryConfig.BEAT_TIMEOUT seconds from a daemon thread. One shared instance
 * holds the thread and a volatile stop flag. toStop sets the flag, interrupts the sleep and joins;
 * the thread then makes one registryRemove call before ending. So toStop returns only after that
 * removal attempt. A blank app name skips start with a warning.
 */
package com.quaralia.job.executor.thread;

import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.vo.JobGroupServerVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.conf.JobExecutor;
import com.quaralia.job.registry.client.enums.RegistryConfig;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;

public class ExecutorRegistryThread
{
	private static Logger logger = LoggerFactory.getLogger(ExecutorRegistryThread.class);

	/**
	 * Shared instance used by ExecutorServer; start and toStop both act on its single thread
	 * field.
	 */
	private static ExecutorRegistryThread instance = new ExecutorRegistryThread();

	public static ExecutorRegistryThread getInstance()
	{
		return instance;
	}

	/**
	 * One SystemInfo is reused for every heartbeat instead of being built per call.
	 */
	private static final SystemInfo systemInfo = new SystemInfo();

	private Thread registryThread;
	/**
	 * Volatile so that the flag set by toStop on the caller's thread is seen by the loop.
	 */
	private volatile boolean toStop = false;

	public void start(final String appName, final String address)
	{
		// valid
		if (appName == null || appName.trim().length() == 0) {
			logger.warn(">>>>>>>>>>> epoint-job, executor registry config fail, appName is null.");
			return;
		}

		registryThread = new Thread(new Runnable() {
			@Override
			public void run()
			{

				// registry
				while (!toStop) {
					try {
						// The load snapshot is taken fresh each beat and sent as JSON extendInfo
						// with the registration.
						String extendInfo = JacksonUtil.writeValueAsString(getServerVO(address));

						ReturnT<String> registryResult = JobExecutor.getRegistryClient().registry(
								RegistryConfig.RegistType.EXECUTOR.name(),
								appName,
								address,
								extendInfo);
						if (registryResult != null && ReturnT.SUCCESS_CODE == registryResult.getCode()) {
							logger.debug(
									">>>>>>>>>>> epoint-job registry success, registryGroup:{}, registryKey:{}, registryValue:{}, registryResult:{}",
									new Object[] { RegistryConfig.RegistType.EXECUTOR.name(), appName, address,
											registryResult });

						}
						else {
							logger.info(
									">>>>>>>>>>> epoint-job registry fail, registryGroup:{}, registryKey:{}, registryValue:{}, registryResult:{}",
									new Object[] { RegistryConfig.RegistType.EXECUTOR.name(), appName, address,
											registryResult });
						}
					}
					catch (Exception e) {
						// After toStop, exceptions caused by the interrupt are expected, so they
						// are not logged.
						if (!toStop) {
							logger.error(e.getMessage(), e);
						}

					}

					try {
						// Checking the flag again lets a stop that arrives between the call and
						// the sleep skip the wait. An interrupt during the sleep lands in the
						// catch, and the loop then rechecks the flag.
						if (!toStop) {
							TimeUnit.SECONDS.sleep(RegistryConfig.BEAT_TIMEOUT);
						}
					}
					catch (InterruptedException e) {
						if (!toStop) {
							logger.warn(">>>>>>>>>>> epoint-job, executor registry thread interrupted, error msg:{}",
									e.getMessage());
						}
					}
				}

				// registry remove
				try {
					// Runs once after the loop ends, removing the entry under the same group, key
					// and value that were registered.
					ReturnT<String> registryResult = JobExecutor.getRegistryClient().registryRemove(
							RegistryConfig.RegistType.EXECUTOR.name(),
							appName,
							address);
					if (registryResult != null && ReturnT.SUCCESS_CODE == registryResult.getCode()) {
						registryResult = ReturnT.SUCCESS;
						logger.info(
								">>>>>>>>>>> epoint-job registry-remove success, registryGroup:{}, registryKey:{}, registryValue:{}, registryResult:{}",
								new Object[] { RegistryConfig.RegistType.EXECUTOR.name(), appName, address,
										registryResult });

					}
					else {
						logger.info(
								">>>>>>>>>>> epoint-job registry-remove fail, registryGroup:{}, registryKey:{}, registryValue:{}, registryResult:{}",
								new Object[] { RegistryConfig.RegistType.EXECUTOR.name(), appName, address,
										registryResult });
					}
				}
				catch (Exception e) {
					if (!toStop) {
						logger.error(e.getMessage(), e);
					}

				}
				logger.info(">>>>>>>>>>> epoint-job, executor registry thread destory.");
			}
		});
		registryThread.setDaemon(true);
		registryThread.setName("epoint-job, executor ExecutorRegistryThread");
		registryThread.start();
	}

	public void toStop()
	{
		toStop = true;
		// thread is never created when start was skipped
		if (registryThread == null) {
			return;
		}
		// interrupt and wait
		registryThread.interrupt();
		try {
			registryThread.join();
		}
		catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Builds the heartbeat payload. If the hardware query throws, the load and memory fields stay
	 * null, while host and the configured CPU and memory limits are still set.
	 */
	private JobGroupServerVO getServerVO(String host)
	{
		Double cpuLoad = null;
		Long available = null;
		Long total = null;
		try {
			HardwareAbstractionLayer hal = systemInfo.getHardware();
			CentralProcessor processor = hal.getProcessor();
			cpuLoad = processor.getSystemCpuLoadBetweenTicks();

			GlobalMemory memory = hal.getMemory();
			// Bytes are divided by 1024 twice to give whole MiB; for example, 8,589,934,592 bytes
			// gives 8192. The value is later narrowed to int.
			available = memory.getAvailable() / 1024 / 1024;
			total = memory.getTotal() / 1024 / 1024;
		}
		catch (Exception e) {
			logger.debug("", e);
		}

		JobGroupServerVO server = new JobGroupServerVO();
		server.setHost(host);
		server.setCpuLoad(cpuLoad);
		server.setTotalMemory(total == null ? null : total.intValue());
		server.setAvailableMemory(available == null ? null : available.intValue());
		server.setCpuMax(JobExecutor.getDefaultCpuMax());
		server.setMemoryMax(JobExecutor.getDefaultMemoryMax());
		return server;
	}

}
