/*
 * Part of the scheduler stand-in (see SchedulerStub): cycle jobs: definitions, operations and instances (/cycle/...).
 */
package com.quaralia.job.stub.scheduler;

final class CycleRoutes {

    private CycleRoutes() {
    }

    static void register(SchedulerStub stub) {
        // filled in by the cycle endpoints
    }
}
