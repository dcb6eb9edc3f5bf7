/*
 * Contract for storing and reading client configuration values by name.
 */
package com.quaralia.job.page.config.api;

public interface IEpointJobClientConfigService {

    void updateConfig(String configName, String configValue);
    
    String getConfigValue(String configName);
}
