/*
 * Reads and writes the epoint_job_manager_config table, one row per configuration name, through a
 * CommonDao instance taken and closed within each method. The cached service calls listAll to fill
 * its memory map at start-up.
 */
package com.quaralia.job.page.config.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.page.config.api.IEpointJobClientConfigService;
import com.quaralia.job.page.config.entity.EpointJobClientConfig;

import java.util.List;
import java.util.UUID;

public class EpointJobClientConfigServiceDbImpl implements IEpointJobClientConfigService{

    @Override
    public void updateConfig(String configName, String configValue) {
        ICommonDao baseDao = CommonDao.getInstance();

        String sql = "select * from epoint_job_manager_config where configname = ?";
        EpointJobClientConfig r = baseDao.find(sql, EpointJobClientConfig.class, configName);
        if(r !=null){
            // The new value, passed through StringUtil.getNotNullString, is compared with the
            // stored one, and an equal value skips the database update.
            if(!StringUtil.getNotNullString(configValue).equals(r.getConfigValue())){
                r.setConfigValue(configValue);
                baseDao.update(r);
            }
        }else{
            r = new EpointJobClientConfig();
            // A new row gets a random UUID as rowguid, the entity's id column.
            r.setRowGuid(UUID.randomUUID().toString());
            r.setConfigName(configName);
            r.setConfigValue(configValue);
            baseDao.insert(r);
        }
        baseDao.close();

    }

    @Override
    public String getConfigValue(String configName) {

        ICommonDao baseDao = CommonDao.getInstance();
        String configValue = baseDao.queryString("select configvalue from epoint_job_manager_config where configname = ?",configName);
        baseDao.close();
        return configValue;
    }

    public List<EpointJobClientConfig> listAll() {
        ICommonDao baseDao = CommonDao.getInstance();
        List<EpointJobClientConfig> list = baseDao.findList("select * from epoint_job_manager_config",EpointJobClientConfig.class);
        baseDao.close();
        return list;
    }


}
