/*
 * Request-scoped form controller for editing the condition of one DAG edge. pageLoad loads the
 * edge named by the linkGuid parameter into dataBean and copies its expression into a separate
 * expressionStr field that the page edits. save copies that field back before converting dataBean
 * to a DagEdgeVO and calling updateDagEdge, then returns the status, the edge guid and a message.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.job.common.enums.Expression;
import com.quaralia.job.common.vo.DagEdgeVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagedgeaction")
@Scope("request")
public class EpointJobDagEdgeAction extends EpointJobAbstractAction
{
    private List<SelectItem> expressionList;

    private Record dataBean;

    @Override
    public void pageLoad() {

        String edgeGuid = getRequestParameter("linkGuid");

        ReturnT<DagEdgeVO> returnT = epointJobClient.findDagEdge(edgeGuid);
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {

            DagEdgeVO dagEdgeVO = returnT.getContent();
            dataBean = VORecordConvert.VO2Record(dagEdgeVO);
            // The page edits expressionStr rather than expression, so the value is mirrored here
            // for display.
            dataBean.set("expressionStr", dataBean.get("expression"));
        }
        else {
            addCallbackParam("msg", "获取所选DAG路径信息出现问题: " + returnT.getMsg());
        }
    }

    public void save() {
        // The copy back must happen before conversion. Without it, the VO would carry the old
        // expression.
        dataBean.set("expression", dataBean.get("expressionStr"));
        DagEdgeVO dagEdgeVO = VORecordConvert.Record2VO(dataBean, DagEdgeVO.class);
        ReturnT<String> returnT = epointJobClient.updateDagEdge(dagEdgeVO);
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("status", true);
            addCallbackParam("linkGuid", dagEdgeVO.getDagEdgeGuid());
            addCallbackParam("msg", "保存成功");
        }
        else {
            addCallbackParam("status", false);
            addCallbackParam("msg", "保存路径出现问题:" + returnT.getMsg());
        }

    }

    public List<SelectItem> getexpressionList() {
        if (expressionList == null) {
            expressionList = new ArrayList<>();
            for (Expression e : Expression.values()) {
                // Each option uses the Expression type as its value and the constant name as its
                // label. The list is built once per request.
                expressionList.add(new SelectItem(e.getType(), e.name()));
            }
        }
        return expressionList;
    }

    public Record getDataBean() {
        if (dataBean == null) {
            // A blank edge, with expressionStr mirrored just as pageLoad does it.
            DagEdgeVO dagEdgeVO = new DagEdgeVO();
            dataBean = VORecordConvert.VO2Record(dagEdgeVO);
            dataBean.set("expressionStr", dataBean.get("expression"));
        }
        return dataBean;
    }

    public void setDataBean(Record dataBean) {
        this.dataBean = dataBean;
    }
}
