/*
 * Builds scheduler and registry clients from the stored client configuration. Each call creates a
 * new EpointJobClientConfigService and reads the address, token and both timeouts, so a changed
 * setting applies from the next call on. Blank timeout settings fall back to the RemotingUtil
 * defaults.
 */
package com.quaralia.job.page.client;

import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.page.config.service.EpointJobClientConfigService;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.job.sdk.RegistryClient;

/**
 * 获取定时任务客户端
 *
 */
public class EpointJobClientProvider {
	
	/**
	 * 定时任务操作客户端,用于在代码中操作定时任务
	 */
	public EpointJobClient getEpointJobClient() {
		EpointJobClientConfigService configService = new EpointJobClientConfigService();
		String schedulerAddress = configService.getConfigValue("scheduleraddress");
		String token = configService.getConfigValue("token");

		// A non-blank timeout that is not an integer makes Integer.valueOf throw
		// NumberFormatException, and no client is built.
		String scheduleConnectTimeout =configService.getConfigValue("scheduleConnectTimeout");
        String scheduleReadTimeout = configService.getConfigValue("scheduleReadTimeout");

		return new EpointJobClient(schedulerAddress, token,
				StringUtil.isBlank(scheduleConnectTimeout)?RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND: Integer.valueOf(scheduleConnectTimeout),
				StringUtil.isBlank(scheduleReadTimeout)?RemotingUtil.DEFAULT_READ_TIMEOUT_SECOND: Integer.valueOf(scheduleReadTimeout));
	}

	/**
	 * 注册中心操作客户端,用于在代码中操作注册中心
	 */
	public RegistryClient getRegistryClient() {
		EpointJobClientConfigService configService = new EpointJobClientConfigService();
		String registryAddress = configService.getConfigValue("registryaddress");
		// With no registryaddress configured, the registry client uses the scheduler address, so a
		// single address can serve both.
		if (StringUtil.isBlank(registryAddress)) {
			registryAddress = configService.getConfigValue("scheduleraddress");
		}
		String token = configService.getConfigValue("token");
		String scheduleConnectTimeout =configService.getConfigValue("scheduleConnectTimeout");
        String scheduleReadTimeout = configService.getConfigValue("scheduleReadTimeout");

		return new RegistryClient(registryAddress, token,
				StringUtil.isBlank(scheduleConnectTimeout)?RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND: Integer.valueOf(scheduleConnectTimeout),
				StringUtil.isBlank(scheduleReadTimeout)?RemotingUtil.DEFAULT_READ_TIMEOUT_SECOND: Integer.valueOf(scheduleReadTimeout));
	}
}
