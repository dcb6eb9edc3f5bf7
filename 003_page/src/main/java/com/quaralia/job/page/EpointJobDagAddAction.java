/*
 * Request-scoped form controller for creating or editing a DAG process. pageLoad loads the process
 * named by the dagGuid parameter into the Record dataBean, or clears dataBean for a new one. The
 * page binds through getDataBean and setDataBean. add and update convert dataBean back to a
 * DagProcessVO, call the job client, and report through the msg and success callback parameters.
 */
package com.quaralia.job.page;

import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * DAG任务信息页面
 *
 */
@RestController("epointjobdagaddaction")
@Scope("request")
public class EpointJobDagAddAction extends EpointJobAbstractAction
{
    private Record dataBean;

    @Override
    public void pageLoad() {
        String dagGuid = getRequestParameter("dagGuid");
        if (StringUtil.isNotBlank(dagGuid)) {
            ReturnT<DagProcessVO> returnT = epointJobClient.findProcess(dagGuid);
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                DagProcessVO dagProcessVO = returnT.getContent();
                // If the lookup fails, dataBean is left as it was, and edit is still sent as true.
                dataBean = VORecordConvert.VO2Record(dagProcessVO);
            }
            else {
                addCallbackParam("msg", "获取所选DAG流程信息出现问题：" + returnT.getMsg());
            }

            addCallbackParam("edit", true);
        }
        else {
            // Cleared explicitly so that getDataBean builds a blank process for the new entry.
            dataBean = null;
            addCallbackParam("edit", false);
        }
    }

    public void add() {
        // A null conversion result counts as bad input, and nothing is sent.
        DagProcessVO dagProcessVO = VORecordConvert.Record2VO(dataBean, DagProcessVO.class);
        if (dagProcessVO == null) {
            addCallbackParam("msg", "输入数据异常");
            return;
        }
        if (StringUtil.isBlank(dagProcessVO.getDagGuid())) {
            // A blank guid gets a random UUID before addProcess, so the new process always has a
            // key.
            dagProcessVO.setDagGuid(UUID.randomUUID().toString());
        }
        ReturnT<String> returnT = epointJobClient.addProcess(dagProcessVO);
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", l("新增成功"));
            addCallbackParam("success", "success");
        }
        else {
            addCallbackParam("msg", "新增失败,错误信息:" + returnT.getMsg());
        }
    }

    public void update() {
        // No guid is generated here; the bound dagGuid identifies the process to update.
        DagProcessVO dagProcessVO = VORecordConvert.Record2VO(dataBean, DagProcessVO.class);
        if (dagProcessVO == null) {
            addCallbackParam("msg", "输入数据异常");
            return;
        }
        ReturnT<String> returnT = epointJobClient.updateProcess(dagProcessVO);
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", l("更新成功"));
            addCallbackParam("success", "success");
        }
        else {
            addCallbackParam("msg", "更新失败,错误信息:" + returnT.getMsg());
        }
    }

    public Record getDataBean() {
        if (dataBean == null) {
            // A blank process whose only preset field is the author, taken from the session user's
            // display name.
            DagProcessVO dagProcessVO = new DagProcessVO();
            dagProcessVO.setAuthor(userSession.getDisplayName());
            dataBean = VORecordConvert.VO2Record(dagProcessVO);
        }
        return dataBean;
    }

    public void setDataBean(Record dataBean) {
        this.dataBean = dataBean;
    }
}
