/*
 * Request-scoped handler for the DAG designer canvas. Each method takes the dagGuid request
 * parameter or a task or edge guid, makes one or two job-client calls, and answers with a status
 * flag plus either a result value or the client's message. init loads the canvas. addEdge,
 * copyTask, deleteTask and deleteEdge edit it. save stores the chart and then refreshes the
 * process. refreshProcess runs that refresh on its own.
 */
package com.quaralia.job.page;

import com.quaralia.job.common.vo.DagEdgeVO;
import com.quaralia.job.common.vo.DagTaskVO;
import com.quaralia.job.common.vo.ReturnT;

import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * DAG流程设计页面
 */
@RestController("epointjobdagdesigneraction")
@Scope("request")
public class EpointJobDagDesignerAction extends EpointJobAbstractAction
{

    @Override
    public void pageLoad() {

    }

    /**
     * 画布初始化
     */
    public void init() {
        // The stored chart design is passed to the page unchanged as initJson.
        ReturnT<String> rtn = epointJobClient.getDagChartDesign(getRequestParameter("dagGuid"));
        if (rtn.success()) {
            addCallbackParam("status", true);
            addCallbackParam("initJson", rtn.getContent());
            return;
        }

        addCallbackParam("status", false);
        addCallbackParam("msg", rtn.getMsg());
    }

    /**
     * 添加一条边
     */
    public void addEdge(String startTaskGuid, String endTaskGuid) {
        DagEdgeVO edge = new DagEdgeVO();
        edge.setDagGuid(getRequestParameter("dagGuid"));
        // A new edge guid is generated here, but the page receives the guid from the client's
        // response content as edgeGuid.
        edge.setDagEdgeGuid(UUID.randomUUID().toString());
        edge.setStartTaskGuid(startTaskGuid);
        edge.setEndTaskGuid(endTaskGuid);
        ReturnT<String> rtn = epointJobClient.addDagEdge(edge);
        if (rtn.success()) {
            addCallbackParam("status", true);
            addCallbackParam("edgeGuid", rtn.getContent());
            return;
        }

        addCallbackParam("status", false);
        addCallbackParam("msg", rtn.getMsg());

    }

    /**
     * 拷贝节点
     */
    public void copyTask(String dagTaskGuid) {
        // Two steps: the copy returns the new task's guid, which is then looked up to get its
        // name. If the copy fails, its message is reported. If the lookup fails, the lookup's
        // message is reported, although the copy has already been made.
        ReturnT<String> rtn = epointJobClient.copyDagTask(dagTaskGuid);
        String msg = rtn.getMsg();
        if (rtn.success()) {
            ReturnT<DagTaskVO> findRtn = epointJobClient.findDagTask(rtn.getContent());
            if (findRtn.success()) {
                addCallbackParam("status", true);
                addCallbackParam("newDagTaskGuid", rtn.getContent());
                addCallbackParam("newDagTaskName", findRtn.getContent().getTaskName());
                return;
            }
            msg = findRtn.getMsg();
        }
        addCallbackParam("status", false);
        addCallbackParam("msg", msg);
    }

    /**
     * 保存画布信息
     */
    public void save(String chartInfo) {
        // 先保存图表信息
        ReturnT<String> rtn = epointJobClient.saveDagChartDesign(getRequestParameter("dagGuid"), chartInfo);
        // When saving the chart fails, the refresh is skipped.
        if (!rtn.success()) {
            addCallbackParam("status", false);
            addCallbackParam("msg", rtn.getMsg());
            return;
        }

        // 再刷新流程图
        ReturnT<String> refreshRtn = epointJobClient.refreshProcess(getRequestParameter("dagGuid"));
        // status becomes true only when both calls succeed. A refresh failure leaves the chart
        // already saved.
        if (!refreshRtn.success()) {
            addCallbackParam("status", false);
            addCallbackParam("msg", refreshRtn.getMsg());
            return;
        }

        addCallbackParam("status", true);
    }

    /**
     * 删除节点
     */
    public void deleteTask(String dagTaskGuid) {
        ReturnT<String> rtn = epointJobClient.removeDagTask(dagTaskGuid);
        // Success reports only the status. Failure adds the client's message.
        if (rtn.success()) {
            addCallbackParam("status", true);
            return;
        }

        addCallbackParam("status", false);
        addCallbackParam("msg", rtn.getMsg());
    }

    /**
     * 删除路径
     */
    public void deleteEdge(String dagEdgeGuid) {
        ReturnT<String> rtn = epointJobClient.removeDagEdge(dagEdgeGuid);
        if (rtn.success()) {
            addCallbackParam("status", true);
            return;
        }

        addCallbackParam("status", false);
        addCallbackParam("msg", rtn.getMsg());
    }

    /**
     * 刷新流程图
     */
    public void refreshProcess() {
        ReturnT<String> rtn = epointJobClient.refreshProcess(getRequestParameter("dagGuid"));
        if (rtn.success()) {
            addCallbackParam("status", true);
            return;
        }
        addCallbackParam("status", false);
        addCallbackParam("msg", rtn.getMsg());
    }

}
