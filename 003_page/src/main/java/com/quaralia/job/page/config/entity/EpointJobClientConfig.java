/*
 * Maps one row of epoint_job_manager_config, keyed by rowguid, holding a configuration name and
 * its value. Each accessor reads or writes the BaseEntity field under its lowercase column name,
 * and every getter casts the stored value to String.
 */
package com.quaralia.job.page.config.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

@Entity(table = "epoint_job_manager_config", id = "rowguid")
public class EpointJobClientConfig extends BaseEntity implements Cloneable {
    private static final long serialVersionUID = 1L;

    public String getRowGuid() {
        return (String) super.get("rowguid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowguid", rowGuid);
    }

    /**
     * --配置名称
     **/
    public String getConfigName() {
        return (String) super.get("configname");
    }

    public void setConfigName(String configName) {
        super.set("configname", configName);
    }

    /**
     * -- 配置值
     **/
    public String getConfigValue() {
        return (String) super.get("configvalue");
    }

    public void setConfigValue(String configValue) {
        super.set("configvalue", configValue);
    }

}
