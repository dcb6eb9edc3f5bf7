/*
 * Two strategies for a blocked schedule, titled "continue scheduling" and "discard this
 * scheduling". match returns the given default for a null or unknown name.
 */
package com.quaralia.job.common.enums;

public enum SchedulerBlockStrategyEnum {
	
	SCHEDULE_WHATEVER("继续调度"),
	DISCARD_LATER("放弃本次调度");
	
	private SchedulerBlockStrategyEnum(final String title) {
		this.title = title;
	}
	
	private String title;
	
	/**
	 * Changes the title on the shared enum constant, so every user of that constant sees the new
	 * text.
	 */
	public void setTitle(final String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public static SchedulerBlockStrategyEnum match(final String name,final SchedulerBlockStrategyEnum defaultItem) {
		if (name != null) {
			for (final SchedulerBlockStrategyEnum item : values()) {
				if (item.name().equals(name)) {
					return item;
				}
			}
		}
		return defaultItem;
	}
}
