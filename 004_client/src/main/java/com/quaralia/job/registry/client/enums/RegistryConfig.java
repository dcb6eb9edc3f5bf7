/*
 * Holds the heartbeat timing constants and the kinds of registry entries.
 */
package com.quaralia.job.registry.client.enums;

public class RegistryConfig {

    /**
     * beat timeout
     */
    public static final int BEAT_TIMEOUT = 30;
    /**
     * dead timeout
     */
    public static final int DEAD_TIMEOUT = BEAT_TIMEOUT * 3;

    public enum RegistType {
        EXECUTOR, SCHEDULER, JOBHANDLER,
    }
}
