/*
 * For 45 matches at 10 per page, recordsFiltered stays 45 on every page while data holds 10 items,
 * then 5 on the last page.
 */
package com.quaralia.job.common.vo;

import java.util.List;

/**
 * 一页数据：过滤后的总条数与本页记录
 */
public class PageData<T> {

    private int recordsFiltered;
    private List<T> data;

    public int getRecordsFiltered() {
        return recordsFiltered;
    }

    public void setRecordsFiltered(int recordsFiltered) {
        this.recordsFiltered = recordsFiltered;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
