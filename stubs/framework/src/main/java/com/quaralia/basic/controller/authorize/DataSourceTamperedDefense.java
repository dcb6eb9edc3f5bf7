package com.quaralia.basic.controller.authorize;

import com.quaralia.core.dto.Component;
import com.quaralia.core.dto.RequestContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the framework's data source tamper check. It checks that each component of the
 * request names its data source on the page it came from: a component whose id is blank has none,
 * and is reported. The ids of the components checked are kept for the host to show.
 */
public class DataSourceTamperedDefense implements IAuthorize
{
    private final List<String> checkedIds = new ArrayList<>();

    /**
     * @return null when the component passes, else the reason it does not
     */
    public String dataSource(Component component, RequestContext requestContext, String pageUrl) {
        checkedIds.add(component.getId());
        if (component.getId() == null || component.getId().trim().isEmpty()) {
            return "页面" + pageUrl + "的组件缺少数据源";
        }
        return null;
    }

    public List<String> getCheckedIds() {
        return checkedIds;
    }
}
