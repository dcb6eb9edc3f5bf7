/*
 * Enumerates instance states, each with a description and a numeric type from 1 to 7. This enum
 * offers no lookup by type.
 */
package com.quaralia.job.common.enums;

public enum InstanceStatus {

    WATINGFORSCHEDULE("等待调度", 1),
    RUNNING("运行中", 2),
	SUSPEND("暂停", 3),
	SUCCESS("运行成功", 4),
    EXECUTEFAIL("运行失败", 5),
	TERMINATED("运行终止", 6),
	TRIGGERFAIL("触发失败", 7),
	
	;

    InstanceStatus(String desc, int type) {
        this.desc = desc;
        this.type = type;
    }

    private String desc;
    private int type;

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

}
