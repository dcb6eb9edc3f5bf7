/*
 * Base page controller for the job pages. authorize builds the job-scheduling client and the
 * registry client before it hands over to the inherited authorization, so subclasses can use
 * epointJobClient and registryclient in their page methods once authorize has run without a
 * configuration error. It also offers a helper that URL-encodes filter values. It also runs a
 * data-source tamper check that skips the component whose id is executorHandler.
 */
package com.quaralia.job.page;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.authorize.DataSourceTamperedDefense;
import com.quaralia.basic.controller.authorize.IAuthorize;
import com.quaralia.core.dto.Component;
import com.quaralia.core.dto.RequestContext;
import com.quaralia.job.page.client.EpointJobClientProvider;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.job.sdk.RegistryClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpointJobAbstractAction extends BaseController
{
    private static final Logger logger = LoggerFactory.getLogger(EpointJobAbstractAction.class);
    
    /**
     * Both client fields stay null until authorize assigns them on each call.
     */
    protected EpointJobClient epointJobClient;
    protected RegistryClient registryclient;
    
    @Override
    public String authorize(String cmd) {
        // A new provider is made for each call. If either getter throws, the error text becomes
        // the result and super.authorize is not reached. A client fetched before the failure stays
        // assigned.
        EpointJobClientProvider epointJobClientProvider = new EpointJobClientProvider();
        try {
            epointJobClient = epointJobClientProvider.getEpointJobClient();
            registryclient = epointJobClientProvider.getRegistryClient();
        } catch (Exception e) {
            logger.error("任务调度参数配置出现错误，请检查："+e);
            return "请检查任务调度参数配置："+e.getMessage();
        }
        return super.authorize(cmd);
    }

    public void pageLoad() {
    }

    /**
     * A typed filter in the form a query string carries (UTF-8, URL form), as the SDK appends its
     * filters as given; null stays null.
     */
    protected static String queryValue(String filter) {
        try {
            return filter == null ? null : URLEncoder.encode(filter, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only rethrows as
            // an unchecked exception to satisfy the checked signature.
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * 数据源防篡改校验，跳过executorHandler组件
     */
    public String defense(IAuthorize handler,RequestContext requestContext, String pageUrl) {
        // When the handler is not a DataSourceTamperedDefense, the empty string is returned
        // unchanged.
        String result = "";
        if (handler instanceof DataSourceTamperedDefense) {
            for (Component item : requestContext.getComponents()) {
                if ("executorHandler".equalsIgnoreCase(item.getId())) {
                    continue;
                }
                // Each pass overwrites result, so only the answer for the last component that is
                // not skipped is kept.
                result = ((DataSourceTamperedDefense) handler).dataSource(item, requestContext, pageUrl);
            }
            // A null answer becomes "" before the suffix is added, so this branch never returns
            // null. For example, a null answer, or no components at all, yields just
            // "epoint_personalized_epoint".
            if (result == null) {
                result = "";
            }
            result += "epoint_personalized_epoint";
        }
        return result;
    }
}
