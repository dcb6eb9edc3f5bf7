/*
 * Describes a batch of periodic job instances as a plain bean. It holds a guid, a name, an int
 * type, the creating author and the creation time, with no logic.
 */
package com.quaralia.job.common.vo;

import java.util.Date;

/**
 * 周期任务实例批次
 */
public class JobInstanceBatchVO {

    private String batchGuid;
    private String batchName;
    /**
     * Int whose meaning this class does not fix; it reads as 0 until set.
     */
    private int batchType;
    private String author;
    private Date addTime;

    public String getBatchGuid() {
        return batchGuid;
    }

    public void setBatchGuid(String batchGuid) {
        this.batchGuid = batchGuid;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getBatchType() {
        return batchType;
    }

    public void setBatchType(int batchType) {
        this.batchType = batchType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }
}
