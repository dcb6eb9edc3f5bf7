/*
 * Part of the scheduler stand-in (see SchedulerStub): statistics (/statis/...).
 */
package com.quaralia.job.stub.scheduler;

final class StatisRoutes {

    private StatisRoutes() {
    }

    static void register(SchedulerStub stub) {
        // filled in by the statis endpoints
    }
}
