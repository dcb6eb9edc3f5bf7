package com.quaralia.core.dto.model;

import java.util.List;

/**
 * Stand-in of the framework's data grid model. The page fills fetchData; the host picks the page
 * and the selected row keys, and the rows are fetched when first asked for.
 */
public abstract class DataGridModel<T>
{
    private int rowCount;

    private int first;

    private int pageSize = 10;

    private List<String> selectKeys;

    private List<T> wrappedData;

    public abstract List<T> fetchData(int first, int pageSize, String sortField, String sortOrder);

    public void setPage(int first, int pageSize) {
        this.first = first;
        this.pageSize = pageSize;
        this.wrappedData = null;
    }

    public List<T> getWrappedData() {
        if (wrappedData == null) {
            wrappedData = fetchData(first, pageSize, null, null);
        }
        return wrappedData;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public List<String> getSelectKeys() {
        return selectKeys;
    }

    public void setSelectKeys(List<String> selectKeys) {
        this.selectKeys = selectKeys;
    }
}
