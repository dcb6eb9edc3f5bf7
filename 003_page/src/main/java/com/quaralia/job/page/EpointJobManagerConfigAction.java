/*
 * Loads and saves five scheduler client settings for a settings page. pageLoad reads each value
 * from EpointJobClientConfigService into the fields, the page binds them through the getters and
 * setters, and save writes the fields back under the same keys. The action is request-scoped, so
 * the fields last for one request only, and save must receive every value with its own request.
 */
package com.quaralia.job.page;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.job.page.config.service.EpointJobClientConfigService;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 客户端配置设置action
 *
 */
@RestController("epointjobmanagerconfigaction")
@Scope("request")
public class EpointJobManagerConfigAction extends BaseController
{

    /**
     * Like the other four settings, this is kept as a plain string, and save does no format or
     * range check before writing it.
     */
    private String schedulerAddress;

    private String registryAddress;

    private String token;

    private String scheduleConnectTimeout;

    private String scheduleReadTimeout;

    /**
     * 页面加载
     * 
     */
    public void pageLoad() {
        // Each key here must match the key used in save exactly, including case, or the page would
        // show one setting and overwrite another.
        EpointJobClientConfigService configService = new EpointJobClientConfigService();
        this.schedulerAddress = configService.getConfigValue("scheduleraddress");
        this.registryAddress = configService.getConfigValue("registryaddress");
        this.scheduleConnectTimeout = configService.getConfigValue("scheduleConnectTimeout");
        this.scheduleReadTimeout = configService.getConfigValue("scheduleReadTimeout");
        this.token = configService.getConfigValue("token");
    }

    /**
     * 保存设置
     * 
     */
    public void save() {
        EpointJobClientConfigService configService = new EpointJobClientConfigService();
        try {
            // Settings are written one key at a time in this order. If a later call throws, the
            // earlier keys have already gone to updateConfig, and nothing in this method undoes
            // them.
            configService.updateConfig("scheduleraddress", schedulerAddress);
            configService.updateConfig("registryaddress", registryAddress);
            configService.updateConfig("scheduleConnectTimeout", scheduleConnectTimeout);
            configService.updateConfig("scheduleReadTimeout", scheduleReadTimeout);
            configService.updateConfig("token", token);
            // The success parameter is set only on this path, so the page can tell a full save
            // apart from a failed one.
            this.addCallbackParam("success", "success");
            this.addCallbackParam("msg", "保存配置成功");
        }
        catch (Exception e) {
            // On failure only msg is set, and it carries the exception's string form.
            this.addCallbackParamEncode("msg", "保存配置出现问题:" + e);
        }
    }

    public String getSchedulerAddress() {
        return schedulerAddress;
    }

    public void setSchedulerAddress(String schedulerAddress) {
        this.schedulerAddress = schedulerAddress;
    }

    public String getRegistryAddress() {
        return registryAddress;
    }

    public void setRegistryAddress(String registryAddress) {
        this.registryAddress = registryAddress;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getScheduleConnectTimeout() {
        return scheduleConnectTimeout;
    }

    public void setScheduleConnectTimeout(String scheduleConnectTimeout) {
        this.scheduleConnectTimeout = scheduleConnectTimeout;
    }

    public String getScheduleReadTimeout() {
        return scheduleReadTimeout;
    }

    public void setScheduleReadTimeout(String scheduleReadTimeout) {
        this.scheduleReadTimeout = scheduleReadTimeout;
    }
}
