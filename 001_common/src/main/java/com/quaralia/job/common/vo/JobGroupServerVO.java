/*
 * Holds one server's host, app name, CPU load, memory figures and optional CPU and memory
 * ceilings. findMemoryLoad turns the two memory figures into a used fraction, and checkServer
 * compares the CPU load and that fraction with their ceilings. Any check whose inputs are missing
 * is skipped rather than failed.
 */
package com.quaralia.job.common.vo;

public class JobGroupServerVO {

    private String host;
    private String appName;
    private Double cpuLoad;
    private Integer totalMemory;
    private Integer availableMemory;
    private Double cpuMax;
    private Double memoryMax;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Double getCpuLoad() {
        return cpuLoad;
    }

    public void setCpuLoad(Double cpuLoad) {
        this.cpuLoad = cpuLoad;
    }

    public Integer getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(Integer totalMemory) {
        this.totalMemory = totalMemory;
    }

    public Integer getAvailableMemory() {
        return availableMemory;
    }

    public void setAvailableMemory(Integer availableMemory) {
        this.availableMemory = availableMemory;
    }

    public Double getCpuMax() {
        return cpuMax;
    }

    public void setCpuMax(Double cpuMax) {
        this.cpuMax = cpuMax;
    }

    public Double getMemoryMax() {
        return memoryMax;
    }

    public void setMemoryMax(Double memoryMax) {
        this.memoryMax = memoryMax;
    }

    /**
     * Returns the share of memory in use: total 8000 with 2000 available gives (6000 * 1.0) / 8000
     * = 0.75. The multiply by 1.0 makes the division floating point, where integer division would
     * give 0. Returns null when either figure is unset.
     */
    public Double findMemoryLoad() {
        if (totalMemory != null && availableMemory != null) {
            return ((totalMemory - availableMemory) * 1.0) / totalMemory;
        }
        return null;
    }

    /**
     * A server passes unless a load is strictly above its ceiling, so a load equal to the ceiling
     * still passes. With no ceilings set, it always returns true.
     */
    public boolean checkServer() {
        if (cpuMax != null && cpuLoad != null && cpuLoad > cpuMax) {
            return false;
        }
        // Requiring all three values here guarantees findMemoryLoad returns non-null, so unboxing
        // its result on the next line cannot throw.
        if (memoryMax != null && totalMemory != null && availableMemory != null) {
            if (findMemoryLoad() > memoryMax) {
                return false;
            }
        }
        return true;
    }

}
