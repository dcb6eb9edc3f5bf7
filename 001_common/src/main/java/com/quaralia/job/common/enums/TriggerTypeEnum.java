/*
 * Names the ways a job run can be started, such as manual, timer, retry, parent job or the DAG
 * engine, each carrying a display title.
 */
package com.quaralia.job.common.enums;

/**
 * 触发类型
 */
public enum TriggerTypeEnum {

    MANUAL("人工手动触发"),

    TIMER("定时调度组件触发"),

    RETRY("重试机制触发"),

    INSTANCE_DEPEND("实例依赖触发"),

    PARENT("父任务触发"),
    
    DAG("DAG引擎触发"),

    DAG_MANUAL("DAG流程内手动触发(校验前置条件)"),
    
    DAG_MANUAL_NO_CHECK("DAG流程内手动触发(不校验前置条件)"),

    RETRY_MANUAL("手动重试触发"),
    
    RETRY_MANUAL_FORCE("强制依赖成功并重试");

    private String title;

    TriggerTypeEnum(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike valueOf, a null or unmatched name returns null instead of throwing, and the
     * comparison is exact and case-sensitive.
     */
    public static TriggerTypeEnum match(String name) {
        if (name != null) {
            for (TriggerTypeEnum item : TriggerTypeEnum.values()) {
                if (item.name().equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

}
