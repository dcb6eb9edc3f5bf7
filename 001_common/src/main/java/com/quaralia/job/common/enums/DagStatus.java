/*
 * Lists the states of a DAG run, each with a numeric code and a display title. Codes 10 to 14 form
 * the in-progress group and 20 to 25 the finished group, and match turns a stored code back into
 * its constant.
 */
package com.quaralia.job.common.enums;

public enum DagStatus {
    //运行中状态
    RUNNING(10,"运行中"),
    SUSPEND(11,"暂停"),
    BLOCK(12,"阻塞"),
    PRETRIGGER(13,"预调度"),
    TRIGGERING(14,"调度中"),
    
    //结束状态
    SUCCESS(20,"运行成功"),
    FAIL(21,"运行失败"),
    TERMINATED(22,"运行终止"),
    CHECKFAIL(23,"不满足运行条件"),
    DISCARD(24,"丢弃"),
    TRIGGERFAIL(25,"调度失败");

    private final int status;
    private final String title;
    
    private DagStatus(final int status,final String title) {
        this.status = status;
        this.title=title;
    }
    
    public int getStatus() {
        return status;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    /**
     * Scans values() in order. An unknown code such as 0 returns null rather than throwing, so
     * callers must handle null.
     */
    public static DagStatus match(final int status) {
        for (final DagStatus item: values()) {
            if (item.getStatus() == status) { 
                return item;
            }
        }
        return null;
    }
}
