/*
 * Builds an HTML log for the instances of one DAG task within one DAG instance, both identified by
 * request parameters, and returns it as the "showLog" callback parameter with a true "status". A
 * failed lookup sends status false and the client's message instead.
 */
package com.quaralia.job.page;

import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.ReturnT;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagtaskinstanceaction")
@Scope("request")
public class EpointJobDagTaskInstanceAction extends EpointJobAbstractAction {


    @Override
    public void pageLoad() {

        ReturnT<List<DagTaskInstanceVO>> tasksRtn= this.epointJobClient.findDagTaskInstances(getRequestParameter("taskGuid"), getRequestParameter("dagInstanceGuid"));
        if(!tasksRtn.success()){
            addCallbackParam("status",false);
            addCallbackParam("msg",tasksRtn.getMsg());
        }else{
            List<DagTaskInstanceVO> tasks = tasksRtn.getContent();

            StringBuilder showLog = new StringBuilder();
            // Null and empty results both produce the placeholder text, and status is still true.
            if(tasks != null && !tasks.isEmpty()){
                for (DagTaskInstanceVO task:tasks){
                    showLog.append("<span style=\"color:#0033FF;\" >节点实例 ["+task.getDagTaskInstanceGuid()+"] ["+task.getLogId()+"]开始</span>");
                    showLog.append("<br>");
                    showLog.append(task.getTriggerMsg());
                    // Only successfully triggered instances get a clickable link, which calls the
                    // page's logCat function with that instance guid.
                    if (task.getTriggerCode() == TriggerCode.TRIGGER_SUCCESS) {
                        showLog.append("<br>");
                        showLog.append("&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;");
                        showLog.append("<span style=\"color:#0033FF;font-weight:bold;text-decoration:underline;cursor:pointer;\" onclick=\"logCat('"+task.getDagTaskInstanceGuid()+"')\">查看执行器日志</span>");
                    }
                    // The handle message is appended only when non-blank, so a blank value adds no
                    // stray line break.
                    if (StringUtil.isNotBlank(task.getHandleMsg())) {
                        showLog.append("<br>");
                        showLog.append(task.getHandleMsg());
                    }

                    // Two breaks separate each instance block from the next.
                    showLog.append("<br><br>");
                }
            }else{
                showLog.append("无实例信息");
            }

            addCallbackParam("status",true);
            addCallbackParam("showLog",showLog.toString());
        }
    }
}
