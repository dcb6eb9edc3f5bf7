/*
 * Serves the DAG instance chart page. init loads the chart JSON for the instance named by the
 * dagInstanceGuid request parameter, and activeTask and killTask act on single task nodes. Each
 * handler reports a boolean "status" plus either content or a message through callback parameters.
 */
package com.quaralia.job.page;

import com.quaralia.job.common.vo.ReturnT;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagshowaction")
@Scope("request")
public class EpointJobDagShowAction extends EpointJobAbstractAction {

    @Override
    public void pageLoad() {

    }

    public void init() {
        ReturnT<String> rtn = this.epointJobClient.getDagChartInstance(getRequestParameter("dagInstanceGuid"));
        if (rtn.success()) {
            addCallbackParam("status", true);
            addCallbackParam("initJson", rtn.getContent());
        } else {
            addCallbackParam("status", false);
            addCallbackParam("msg", rtn.getMsg());
        }

    }

    public void activeTask(String dagTaskGuid, String checkFlag) {
        ReturnT<String> rtn = this.epointJobClient
                .activateDagTask(dagTaskGuid, getRequestParameter("dagInstanceGuid"), "1".equals(checkFlag), null);
        if (rtn.success()) {
            addCallbackParam("status", true);
            addCallbackParam("msg", "激活成功");
        } else {
            addCallbackParam("status", false);
            addCallbackParam("msg", "激活失败：" + rtn.getMsg());
        }
    }

    public void killTask(String dagTaskInstanceGuid) {
        // Unlike activeTask, this needs only the task instance guid and no DAG instance guid.
        ReturnT<String> rtn = this.epointJobClient.killDagTask(dagTaskInstanceGuid);
        if (rtn.success()) {
            addCallbackParam("status", true);
            addCallbackParam("msg", "终止成功");
        } else {
            addCallbackParam("status", false);
            addCallbackParam("msg", "终止失败：" + rtn.getMsg());
        }
    }
}
