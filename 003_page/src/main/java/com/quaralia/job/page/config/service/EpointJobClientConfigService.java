/*
 * Front for client configuration that routes calls between a memory store and an instance store
 * provided by CacheService9. init loads every database row into an EHCache map unless the cache
 * type is Redis, then registers under CACHE_FLAG. The memory implementation picks that map up when
 * it is constructed. Reads use the memory store when present and otherwise the instance store.
 * Writes go to the memory store, and when instanceActive is set also to the instance store,
 * followed by updateFlag.
 */
package com.quaralia.job.page.config.service;

import com.quaralia.basic.cache.Cache;
import com.quaralia.basic.cache.CacheService9;
import com.quaralia.basic.cache.ServiceImplTypeEnum;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.memory.EHCacheUtil;
import com.quaralia.job.page.config.api.IEpointJobClientConfigService;
import com.quaralia.job.page.config.entity.EpointJobClientConfig;
import com.quaralia.job.page.config.impl.EpointJobClientConfigServiceDbImpl;
import com.quaralia.job.page.config.impl.EpointJobClientConfigServiceMemImpl;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@Cache
public class EpointJobClientConfigService extends CacheService9 implements IEpointJobClientConfigService {

    private static final long serialVersionUID = -4710799262653542451L;

    public EpointJobClientConfigService() {
    }

    public EpointJobClientConfigService(ICommonDao dao, Boolean instanceActive) {
        super(dao, instanceActive);

    }

    public void init(String clsName, String methodName, String cacheType) {
        // 非redis缓存时，从数据库加载全部配置到本地缓存
        if (!ServiceImplTypeEnum.CACHE_REDIS.val().equalsIgnoreCase(cacheType)) {
            EpointJobClientConfigServiceDbImpl dbImpl = (EpointJobClientConfigServiceDbImpl) getDbImplService();
            ConcurrentHashMap<String, String> configMap = new ConcurrentHashMap<String, String>();
            List<EpointJobClientConfig> list = dbImpl.listAll();
            if(list!=null && !list.isEmpty()){
               for(EpointJobClientConfig config :list){
                   // Rows with a null name or value are skipped, because ConcurrentHashMap rejects
                   // both.
                   if(config.getConfigName()!= null && config.getConfigValue() !=null){
                       configMap.put(config.getConfigName(), config.getConfigValue());
                   }
               }
            }

            EHCacheUtil.put(EpointJobClientConfigServiceMemImpl.EH_CACHE_MAP, configMap);
        }

        // Registration runs for every cache type, Redis included.
        register(EpointJobClientConfigServiceMemImpl.CACHE_FLAG);
    }

    @Override
    public void updateConfig(String configName, String configValue) {
        if (getMemService() != null) {
            ((IEpointJobClientConfigService) getMemService()).updateConfig(configName, configValue);
        }
        if (instanceActive) {
            ((IEpointJobClientConfigService) getInstanceService()).updateConfig(configName, configValue);
            // updateFlag receives the method name and its arguments in call order.
            updateFlag("updateConfig", new Object[] {configName, configValue});
        }
    }

    @Override
    public String getConfigValue(String configName) {
        if (getMemService() != null) {
            // When a memory store exists it answers alone, so a name missing there yields null
            // without a database lookup.
            return ((IEpointJobClientConfigService) getMemService()).getConfigValue(configName);
        }
        else {
            return ((IEpointJobClientConfigService) getInstanceService()).getConfigValue(configName);
        }
    }

}
