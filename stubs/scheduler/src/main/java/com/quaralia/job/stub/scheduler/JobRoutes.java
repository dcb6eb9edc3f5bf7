/*
 * Part of the scheduler stand-in (see SchedulerStub): executor groups, jobs and job logs.
 */
package com.quaralia.job.stub.scheduler;

final class JobRoutes {

    private JobRoutes() {
    }

    static void register(SchedulerStub stub) {
        // filled in by the job endpoints
    }
}
