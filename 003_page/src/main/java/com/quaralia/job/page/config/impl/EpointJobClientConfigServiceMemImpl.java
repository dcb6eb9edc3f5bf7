/*
 * Serves configuration from a ConcurrentHashMap shared through EHCache under EH_CACHE_MAP, which
 * EpointJobClientConfigService.init fills from the database. Updates change only that map and
 * never the table.
 */
package com.quaralia.job.page.config.impl;

import com.quaralia.core.utils.memory.EHCacheUtil;
import com.quaralia.job.page.config.api.IEpointJobClientConfigService;

import java.util.concurrent.ConcurrentHashMap;

public class EpointJobClientConfigServiceMemImpl implements IEpointJobClientConfigService {

	public static final String CACHE_FLAG = "EpointJobClientConfigService";
	public static final String EH_CACHE_MAP = "EpointJobClientConfigMap";

	private ConcurrentHashMap<String, String> configMap;

    public EpointJobClientConfigServiceMemImpl() {
		// Relies on init having stored the map in EHCache before this constructor runs.
		configMap = (ConcurrentHashMap<String, String>) EHCacheUtil.get(EH_CACHE_MAP);
	}

	@Override
	public void updateConfig(String configName, String configValue) {
        if(configName ==null){
            return ;
        }
        // ConcurrentHashMap accepts neither null keys nor null values, so a null name is ignored
        // and a null value removes the entry instead.
        if(configValue ==null){
            configMap.remove(configName);
        }else{
            configMap.put(configName, configValue);
        }
	}
	

	@Override
	public String getConfigValue(String configName) {
		if(configName ==null){
            return null;
        }
        return configMap.get(configName);
	}

}
