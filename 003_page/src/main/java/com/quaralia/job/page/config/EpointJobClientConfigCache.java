/*
 * Holds configuration name/value pairs in one process-wide map behind a lazily created singleton.
 * Every instance method is synchronized on the instance, and callers treat a non-empty map as
 * already loaded.
 */
package com.quaralia.job.page.config;

import com.quaralia.core.utils.string.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class EpointJobClientConfigCache {

    /**
     * Created on the first getInstance call; because that static method is synchronized, two
     * threads cannot build separate instances.
     */
    private static EpointJobClientConfigCache cache = null;

    private Map<String, String> configMap = new HashMap<>();

    private EpointJobClientConfigCache() {

    }

    /**
     * @return
     * @description 获取本地缓存实例
     */
    public static synchronized EpointJobClientConfigCache getInstance() {
        if (cache == null) {
            cache = new EpointJobClientConfigCache();
        }
        return cache;
    }

    /**
     * @param configName
     * @param configValue
     * @description 添加配置缓存
     */
    public synchronized void addConfig(String configName, String configValue) {
        // Null or blank names are dropped without notice, so they are never stored and a later
        // lookup of them returns null.
        if (StringUtil.isNotBlank(configName)) {
            configMap.put(configName, configValue);
        }
    }

    /**
     * @param configName
     * @param configValue
     * @description 更新配置缓存（仅更新已存在的配置）
     */
    public synchronized void updateConfig(String configName, String configValue) {
        // Map.replace changes only a key already present; an unknown name leaves the map
        // unchanged.
        configMap.replace(configName, configValue);
    }

    /**
     * @param configName
     * @return
     * @description 获取配置值
     */
    public synchronized String getConfigValue(String configName) {
        return configMap.get(configName);
    }

    /**
     * @return
     * @description 查询缓存中是否存在配置
     */
    public synchronized Boolean isExistConfig() {
        // Reports whether anything was loaded at all, not whether a given name exists.
        if (configMap.size() != 0) {
            return true;
        }
        return false;
    }
}
