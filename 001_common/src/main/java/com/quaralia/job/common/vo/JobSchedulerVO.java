/*
 * Wraps a list of scheduler addresses, which is stored and returned by reference, not copied.
 */
package com.quaralia.job.common.vo;

import java.util.List;

/**
 * 调度服务的地址列表
 */
public class JobSchedulerVO {

    private List<String> registryList;

    public List<String> getRegistryList() {
        return registryList;
    }

    public void setRegistryList(List<String> registryList) {
        this.registryList = registryList;
    }
}
