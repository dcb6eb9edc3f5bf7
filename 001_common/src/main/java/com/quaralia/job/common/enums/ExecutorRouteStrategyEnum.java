/*
 * Lists the executor routing strategies, each constant holding a fixed display title that getTitle
 * returns.
 */
package com.quaralia.job.common.enums;

/**
 * 执行器路由策略
 */
public enum ExecutorRouteStrategyEnum {

	FIRST("第一个"),
	STATIC("静态地址"),
	SHARDING_BROADCAST("分片广播");

	private ExecutorRouteStrategyEnum(final String title) {
		this.title = title;
	}

	private final String title;

	public String getTitle() {
		return this.title;
	}
}
