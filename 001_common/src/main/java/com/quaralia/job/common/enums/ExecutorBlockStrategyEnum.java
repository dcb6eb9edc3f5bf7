/*
 * Three ways an executor may handle a trigger that arrives while the job still runs, each with a
 * display title; match returns the constant whose name equals the text exactly, else the default
 * given, also for null.
 */
package com.quaralia.job.common.enums;

/**
 * 执行器阻塞处理策略：任务正在执行时如何处理新的触发
 */
public enum ExecutorBlockStrategyEnum {

	SERIAL_EXECUTION("单机串行"),
	DISCARD_LATER("丢弃后续调度"),
	COVER_EARLY("覆盖之前调度");

	private ExecutorBlockStrategyEnum(final String title) {
		this.title = title;
	}

	private final String title;

	public String getTitle() {
		return this.title;
	}

	public static ExecutorBlockStrategyEnum match(final String name, final ExecutorBlockStrategyEnum defaultItem) {
		if (name != null) {
			for (final ExecutorBlockStrategyEnum item : values()) {
				if (item.name().equals(name)) {
					return item;
				}
			}
		}
		return defaultItem;
	}
}
