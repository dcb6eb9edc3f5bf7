/*
 * Supplies a DAG version's chart definition to a designer page: pageLoad does nothing, and init
 * fetches the chart for the dagVersionGuid request parameter, returning it as initJson with status
 * true, or status false with the error message.
 */
package com.quaralia.job.page;

import com.quaralia.job.common.vo.ReturnT;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagversiondesigneraction")
@Scope("request")
public class EpointJobDagVersionDesignerAction extends EpointJobAbstractAction {

    @Override
    public void pageLoad() {

    }


    public void init() {
        ReturnT<String> rtn = epointJobClient.getDagChartVersion(this.getRequestParameter("dagVersionGuid"));
        if (rtn.success()) {
            addCallbackParam("status", true);
            addCallbackParam("initJson", rtn.getContent());
        } else {
            addCallbackParam("status", false);
            addCallbackParam("msg", rtn.getMsg());
        }
    }

}
