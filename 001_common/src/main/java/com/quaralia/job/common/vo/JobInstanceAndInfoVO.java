/*
 * Extends JobInstanceVO with three descriptive strings: schedule type, job description and author.
 * These sit beside the inherited instance fields, so one object carries both the run record and
 * these job details.
 */
package com.quaralia.job.common.vo;

public class JobInstanceAndInfoVO extends JobInstanceVO {

    private String scheduleType;
    private String jobDesc;
    private String author;

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Prints the three own fields first, then the inherited values read through their getters. The
     * batch GUID and the duration are not included, because their getters are never called here. A
     * field that was never set prints as null for objects and 0 for primitives.
     */
    @Override
    public String toString() {
        return "JobInstanceAndInfoVO [scheduleType=" + scheduleType + ", jobDesc=" + jobDesc + ", author=" + author
                + ", getInstanceGuid()=" + getInstanceGuid() + ", getJobGuid()=" + getJobGuid() + ", getInstanceType()="
                + getInstanceType() + ", getRunNothing()=" + getRunNothing() + ", getPlanTriggerTime()="
                + getPlanTriggerTime() + ", getInstanceDate()=" + getInstanceDate() + ", getExecutorParam()="
                + getExecutorParam() + ", getAddTime()=" + getAddTime() + ", getStartTime()=" + getStartTime()
                + ", getTimerTrigger()=" + getTimerTrigger() + ", getMet()=" + getMet() + ", getSourceLog()="
                + getSourceLog() + ", getEndTime()=" + getEndTime() + ", getLastTriggerTime()=" + getLastTriggerTime()
                + ", getTriggerCount()=" + getTriggerCount() + ", getInstanceStatus()=" + getInstanceStatus()
                + ", getTriggerCode()=" + getTriggerCode() + ", getHandleCode()=" + getHandleCode() + ", getResult()="
                + getResult() + "]";
    }

}
