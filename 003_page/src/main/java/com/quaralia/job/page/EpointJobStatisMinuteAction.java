/*
 * Serves the raw statistics strings for the overview and the line chart on the home page. Each
 * request builds a new client provider, takes its EpointJobClient and returns the content of a
 * successful call unchanged. Unlike the page actions, it has no request scope and does not extend
 * the base controller.
 */
package com.quaralia.job.page;

import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.client.EpointJobClientProvider;
import com.quaralia.job.sdk.EpointJobClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 任务调度统计页Action
 *
 */
@RestController
@RequestMapping("/statistic")
public class EpointJobStatisMinuteAction
{
    private static final Logger logger = LoggerFactory.getLogger(EpointJobStatisMinuteAction.class);

    /**
     * 初始化首页任务调度统计数据
     * 
     */
    @RequestMapping("init")
    public String initDataUrl() {
        // A new provider and client are obtained on every request, and nothing is kept between
        // calls.
        EpointJobClientProvider epointJobClientProvider = new EpointJobClientProvider();
        EpointJobClient client = epointJobClientProvider.getEpointJobClient();
        ReturnT<String> returnT = client.overViewData();
        if (returnT.success()) {
            return returnT.getContent();
        }
        else {
            // Failure gives null here but an empty string in getLineChartData, so callers of the
            // two endpoints see different empty results.
            return null;
        }
    }

    /**
     * 获取近期任务数目统计数据
     */
    @RequestMapping("getLineChartData")
    public String getLineChartData(String groupName, String address) {
        EpointJobClientProvider epointJobClientProvider = new EpointJobClientProvider();
        EpointJobClient client = epointJobClientProvider.getEpointJobClient();
        ReturnT<String> returnT = client.recentTaskCountList(groupName, address);
        if (returnT.success()) {
            return returnT.getContent();
        }
        else {
            return "";
        }
    }
}
