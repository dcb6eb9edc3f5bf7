/*
 * Reads and writes job configuration values in the epoint_job_manager_config table, using the
 * shared cache as a read-through copy. The first read loads the whole table into the cache while
 * holding the cache's lock, and later reads answer from the cache alone. Writes always go to the
 * database, and also go into the cache once it holds data.
 */
package com.quaralia.job.page.config.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.job.page.config.EpointJobClientConfigCache;
import com.quaralia.job.page.config.api.IEpointJobClientConfigService;
import com.quaralia.job.page.config.entity.EpointJobClientConfig;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class EpointJobClientConfigServiceImpl implements IEpointJobClientConfigService {

    private ICommonDao baseDao = CommonDao.getInstance();

    private EpointJobClientConfigCache cache = EpointJobClientConfigCache.getInstance();

    /**
     * @param configName
     * @param configValue
     * @description 更新配置信息
     */
    @Override
    public void updateConfig(String configName, String configValue) {
        // 更新缓存（缓存已加载时，新的配置名也加入）
        if (cache.isExistConfig()) {
            // While the cache is still empty, the value is not put there; the next read loads the
            // whole table, which by then includes this value.
            cache.addConfig(configName, configValue);
        }
        // 更新数据库
        Record r = baseDao.find("select * from epoint_job_manager_config where configname = ?", Record.class,
                configName);
        // An existing row is updated by rowguid; otherwise one is inserted with a random rowguid.
        if (r != null) {
            r.setSql_TableName("epoint_job_manager_config");
            r.setPrimaryKeys("rowguid");
            r.set("configvalue", configValue);
            baseDao.update(r);
        }
        else {
            // No row matched the name, so a new one is inserted; for example, the first write of a
            // name creates its row with a fresh UUID key.
            r = new Record("epoint_job_manager_config", "rowguid");
            r.set("rowguid", UUID.randomUUID().toString());
            r.set("configname", configName);
            r.set("configvalue", configValue);
            baseDao.insert(r);
        }
        baseDao.close();
    }

    /**
     * @param configName
     * @return
     * @description 获取配置信息
     */
    @Override
    public String getConfigValue(String configName) {
        // The cache is checked and filled under its lock, so no reader sees it half filled.
        synchronized (cache) {
            // 查询缓存中是否存在
            if (cache.isExistConfig()) {
                // A name missing from the loaded cache returns null without querying the database.
                return cache.getConfigValue(configName);
            }
            // 查询数据库中的配置信息
            String sql = "select * from epoint_job_manager_config";
            // If the table has no rows, the cache stays empty and every later call queries the
            // database again.
            List<EpointJobClientConfig> configList = baseDao.findList(sql, EpointJobClientConfig.class);
            baseDao.close();
            // 将其放入缓存
            for (EpointJobClientConfig config : configList) {
                cache.addConfig(config.getConfigName(), config.getConfigValue());
            }
        }
        // After a load, a name not found in the table still yields null.
        return cache.getConfigValue(configName);
    }

}
