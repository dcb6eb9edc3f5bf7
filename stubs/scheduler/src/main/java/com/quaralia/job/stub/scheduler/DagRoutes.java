/*
 * Part of the scheduler stand-in (see SchedulerStub): DAG definitions, charts, operations, versions and instances (/dag/...).
 */
package com.quaralia.job.stub.scheduler;

final class DagRoutes {

    private DagRoutes() {
    }

    static void register(SchedulerStub stub) {
        // filled in by the dag endpoints
    }
}
