/*
 * Part of the scheduler stand-in (see SchedulerStub): the registry (api/...) and the executors'
 * callback.
 */
package com.quaralia.job.stub.scheduler;

final class RegistryRoutes {

    private RegistryRoutes() {
    }

    static void register(SchedulerStub stub) {
        // filled in by the registry endpoints
    }
}
