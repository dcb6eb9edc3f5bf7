/*
 * Maps the trigger-state constants to int codes: -1 for all, 1 running, 0 stopped.
 */
package com.quaralia.job.common.enums;

/**
 * 触发状态
 */
public enum TriggerStatus {

    所有(-1),
    运行(1),
    停止(0);

	private final int status;
	TriggerStatus(int status) {
		this.status = status;
	}
    public int getStatus() {
        return status;
    }
}
