/*
 * Checks checkServer on JobGroupServerVO. It fails when CPU load, or memory in use taken as (total
 * − available) / total, goes above its max. In the cases shown, a missing reading or limit passes.
 */
package com.quaralia.job.common.vo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JobGroupServerVOTest {

    private static JobGroupServerVO server(Double cpuLoad, Double cpuMax, Integer total, Integer available,
            Double memoryMax) {
        JobGroupServerVO vo = new JobGroupServerVO();
        vo.setCpuLoad(cpuLoad);
        vo.setCpuMax(cpuMax);
        vo.setTotalMemory(total);
        vo.setAvailableMemory(available);
        vo.setMemoryMax(memoryMax);
        return vo;
    }

    @Test
    void serverFailsOnlyWhenAMetricExceedsItsLimit() {
        assertTrue(server(0.5, 0.8, 8000, 4000, 0.8).checkServer());
        assertFalse(server(0.9, 0.8, 8000, 4000, 0.8).checkServer());
        // 8000 total, 1000 available: 0.875 in use
        assertFalse(server(0.5, 0.8, 8000, 1000, 0.8).checkServer());
        // The same 0.875 in use passes once memoryMax rises to 0.9.
        assertTrue(server(0.5, 0.8, 8000, 1000, 0.9).checkServer());
    }

    @Test
    void missingLimitsOrReadingsPass() {
        assertTrue(server(0.99, null, 8000, 100, null).checkServer());
        // Null CPU load and null total memory leave both checks without a reading, even with tight
        // limits of 0.1.
        assertTrue(server(null, 0.1, null, 100, 0.1).checkServer());
        assertTrue(server(null, null, null, null, null).checkServer());
    }
}
