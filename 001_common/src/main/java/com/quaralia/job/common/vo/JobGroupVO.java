/*
 * Describes an executor group by app name, display title, sort order and address source. toString
 * prints every field for logging.
 */
package com.quaralia.job.common.vo;

/**
 * 执行器分组，addressType：0 自动注册，1 手动录入
 */
public class JobGroupVO {

    private String appName;
    private String title;
    private int order;
    /**
     * Plain int, so values other than 0 and 1 are stored without complaint.
     */
    private int addressType;
    /**
     * All addresses are held as one string. Nothing here splits or validates it, so callers own
     * the separator format.
     */
    private String addressList;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public String getAddressList() {
        return addressList;
    }

    public void setAddressList(String addressList) {
        this.addressList = addressList;
    }

    @Override
    public String toString() {
        return "JobGroupVO [appName=" + appName + ", title=" + title + ", order=" + order + ", addressType=" + addressType + ", addressList=" + addressList + "]";
    }
}
