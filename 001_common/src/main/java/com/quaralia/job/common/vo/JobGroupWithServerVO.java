/*
 * Extends JobGroupVO with a map of JobGroupServerVO entries keyed by string. initJobGroup fills
 * the inherited group fields from an existing group object.
 */
package com.quaralia.job.common.vo;

import java.util.Map;

public class JobGroupWithServerVO extends JobGroupVO {

    private Map<String, JobGroupServerVO> serverMap;

    public Map<String, JobGroupServerVO> getServerMap() {
        return serverMap;
    }

    public void setServerMap(Map<String, JobGroupServerVO> serverMap) {
        this.serverMap = serverMap;
    }

    @Override
    public String toString() {
        return "JobGroupWithServerVO [serverMap=" + serverMap + ", toString()=" + super.toString() + "]";
    }

    /**
     * Copies only the address list, address type, app name, order and title from the given group,
     * and leaves serverMap unchanged.
     */
    public void initJobGroup(JobGroupVO jobGroup) {
        this.setAddressList(jobGroup.getAddressList());
        this.setAddressType(jobGroup.getAddressType());
        this.setAppName(jobGroup.getAppName());
        this.setOrder(jobGroup.getOrder());
        this.setTitle(jobGroup.getTitle());
    }

}
