/*
 * Finds one trigger or handle message for the log page and returns it to the page as jobMsg. The
 * source is picked by the first non-blank request parameter in fixed order: logId, then
 * dagTaskLogId, then dagInstanceGuid, then sourceLog. Each lookup goes through epointJobClient
 * from the parent action. A failed call reports the server's message under msg instead. If no
 * parameter is given, the page gets a parameter error.
 */
package com.quaralia.job.page;

import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.vo.DagInstanceVO;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.enums.LogStatus;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 日志信息页面action
 *
 */
@RestController("epointjobmsgaction")
@Scope("request")
public class EpointJobMsgAction extends EpointJobAbstractAction
{

    /**
     * This is filled during pageLoad and also exposed through the getter. It ends up holding
     * either the chosen message text or the placeholder.
     */
    private String msg;

    @Override
    public void pageLoad() {
        String logId = getRequestParameter("logId");
        String dagTaskLogId = getRequestParameter("dagTaskLogId");
        String dagInstanceGuid = getRequestParameter("dagInstanceGuid");
        String sourceLog = getRequestParameter("sourceLog");
        String msgType = getRequestParameter("msgType");
        // Only one branch runs. For example, if both logId and sourceLog are given, only logId is
        // used.
        if (StringUtil.isNotBlank(logId)) {
            ReturnT<JobLogVO> returnT = epointJobClient.findLog(Long.parseLong(logId));
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                if (returnT.getContent() != null) {
                    JobLogVO log = returnT.getContent();
                    // A msgType of "0" selects the trigger message. Any other value, including a
                    // missing one, selects the handle message.
                    msg = "0".equals(msgType) ? log.getTriggerMsg() : log.getHandleMsg();
                    // Blank text and a missing record both show the same placeholder, so the page
                    // always receives some jobMsg when the call succeeds.
                    if (StringUtil.isBlank(msg)) {
                        msg = "暂无信息...";
                    }
                }
                else {
                    msg = "暂无信息...";
                }
                addCallbackParam("jobMsg", msg);
            }
            else {
                // When the call fails, jobMsg is not set, and only the error text reaches the
                // page.
                addCallbackParam("msg", "获取信息出现问题: " + returnT.getMsg());
            }
        }
        else if (StringUtil.isNotBlank(dagTaskLogId)) {
            ReturnT<DagTaskInstanceVO> returnT = epointJobClient.findDagTaskInstance(Long.parseLong(dagTaskLogId));
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                if (returnT.getContent() != null) {
                    DagTaskInstanceVO log = returnT.getContent();
                    msg = "0".equals(msgType) ? log.getTriggerMsg() : log.getHandleMsg();
                    if (StringUtil.isBlank(msg)) {
                        msg = "暂无信息...";
                    }
                }
                else {
                    msg = "暂无信息...";
                }
                addCallbackParam("jobMsg", msg);
            }
            else {
                addCallbackParam("msg", "获取信息出现问题: " + returnT.getMsg());
            }
        }
        else if (StringUtil.isNotBlank(dagInstanceGuid)) {
            // A DAG process instance has only a trigger message here, so msgType is ignored on
            // this path.
            ReturnT<DagInstanceVO> returnT = epointJobClient.findDagProcessInstance(dagInstanceGuid);
            if (returnT.success()) {
                if (returnT.getContent() != null) {
                    DagInstanceVO log = returnT.getContent();
                    msg = log.getTriggerMsg();
                    if (StringUtil.isBlank(msg)) {
                        msg = "暂无信息...";
                    }
                }
                else {
                    msg = "暂无信息...";
                }
                addCallbackParam("jobMsg", msg);
            }
            else {
                addCallbackParam("msg", "获取信息出现问题: " + returnT.getMsg());
            }
        }
        else if (StringUtil.isNotBlank(sourceLog)) {
            // This asks for one row, at offset 0, across all statuses, with sourceLog parsed as a
            // long and passed as the last filter.
            ReturnT<PageData<JobLogVO>> returnLog = epointJobClient.pageLogList(0, 1, null, null, null, null, LogStatus.所有.getStatus(),
                    null, null, Long.parseLong(sourceLog));
            if (returnLog.getCode() != ReturnT.SUCCESS_CODE) {
                addCallbackParam("msg", "获取信息出现问题: " + returnLog.getMsg());
            }
            else if (returnLog.getContent().getRecordsFiltered() > 0) {
                // Only the first returned row is used. Its id is then looked up again to get the
                // full log with its messages.
                long returnId = returnLog.getContent().getData().get(0).getLogId();
                ReturnT<JobLogVO> returnT = epointJobClient.findLog(returnId);
                if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                    if (returnT.getContent() != null) {
                        JobLogVO log = returnT.getContent();
                        msg = "0".equals(msgType) ? log.getTriggerMsg() : log.getHandleMsg();
                        if (StringUtil.isBlank(msg)) {
                            msg = "暂无信息...";
                        }
                    }
                    else {
                        msg = "暂无信息...";
                    }
                    addCallbackParam("jobMsg", msg);
                }
                else {
                    addCallbackParam("msg", "获取信息出现问题: " + returnT.getMsg());
                }
            }
            else {
                // When no job log matches, sourceLog is treated as a DAG task instance log id, and
                // the guids of its task and its DAG instance are read from that record.
                ReturnT<DagTaskInstanceVO> dagTaskInstance = epointJobClient.findDagTaskInstance(Long.parseLong(sourceLog));
                String sourceDagTaskGuid = dagTaskInstance.getContent() == null ? null : dagTaskInstance.getContent().getDagTaskGuid();
                String sourceDagInstanceGuid = dagTaskInstance.getContent() == null ? null : dagTaskInstance.getContent().getDagInstanceGuid();
                if (StringUtil.isNotBlank(sourceDagTaskGuid)
                        && StringUtil.isNotBlank(sourceDagInstanceGuid)) {
                    // This fetches the first task instance, across all statuses, for the same task
                    // within the same DAG instance. Its message is then shown instead of the one
                    // from the original record.
                    ReturnT<PageData<DagTaskInstanceVO>> returnDagTaskInstance = epointJobClient.pageTaskInstanceList(0, 1, null
                            , null, sourceDagTaskGuid, sourceDagInstanceGuid, null, null, LogStatus.所有.getStatus(), null, null);
                    long returnDagTaskLogId = returnDagTaskInstance.getContent().getData().get(0).getLogId();
                    ReturnT<DagTaskInstanceVO> returnT = epointJobClient.findDagTaskInstance(returnDagTaskLogId);
                    if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                        if (returnT.getContent() != null) {
                            DagTaskInstanceVO log = returnT.getContent();
                            msg = "0".equals(msgType) ? log.getTriggerMsg() : log.getHandleMsg();
                            if (StringUtil.isBlank(msg)) {
                                msg = "暂无信息...";
                            }
                        }
                        else {
                            msg = "暂无信息...";
                        }
                        addCallbackParam("jobMsg", msg);
                    }
                    else {
                        addCallbackParam("msg", "获取信息出现问题: " + returnT.getMsg());
                    }
                }
                else {
                    // Reached when no task instance has this log id, or it lacks either guid.
                    addCallbackParam("msg", "页面参数异常");
                }
            }
        }
        else {
            // Reached when all four identifying parameters are blank.
            addCallbackParam("msg", "页面参数异常");
        }
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
