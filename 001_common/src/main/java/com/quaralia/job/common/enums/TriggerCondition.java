/*
 * Lists the upstream conditions a DAG node can require before it is triggered, each with a display
 * title, and match turns a constant's exact name back into that constant.
 */
package com.quaralia.job.common.enums;

/**
 * 前置触发条件
 */
public enum TriggerCondition {

    /**
     * 所有上游触发成功
     */
	ALL_UPSTREAM_EDGE_PASS("所有上游路径全部通过"),

    /**
     * 任意一个上游触发成功
     */
	ANY_UPSTREAM_EDGE_PASS("任意一个上游路径通过"),

    /**
     * 表达式
     */
    EXPRESSION("表达式"),

    /**
     * 自定义
     */
    CUSTOM("自定义");

	private final String title;

	TriggerCondition(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Compares case-sensitively against each constant name, so an unknown name or null yields
	 * null.
	 */
	public static TriggerCondition match(String name) {
		for (TriggerCondition item : TriggerCondition.values()) {
			if (item.name().equals(name)) {
				return item;
			}
		}
		return null;
	}
	
}
