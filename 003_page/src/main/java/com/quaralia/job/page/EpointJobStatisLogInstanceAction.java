/*
 * Serves a paged, filterable grid of job log statistics and a manual retry action. pageLoad resets
 * the filters, taking jobGuid from the request. The grid model turns the id, the status choice,
 * the optional status code and the dates into one pageStatisLogList call. retry re-runs a plain
 * job or re-activates a DAG task depending on jobFlag. The two option lists are built lazily, once
 * per request.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobStatisLogInstanceVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.enums.LogStatus;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobstatisloginstanceaction")
@Scope("request")
public class EpointJobStatisLogInstanceAction extends EpointJobAbstractAction
{

    /**
     * These are the status values for which a typed numeric code is accepted in place of the
     * status itself.
     */
    private static final int TRIGGERFAILNUM = LogStatus.触发失败.getStatus();

    private static final int HANDLEFAILNUM = LogStatus.执行失败.getStatus();
    //定义请求失败失败区间400，500
    private static final int TRIGGERFAILCODEGTE = 400;

    private static final int TRIGGERFAILCODELT = 500;
    //定义执行失败失败区间500，600
    private static final int HANDLEFAILCODEGTE = 500;

    private static final int HANDLEFAILCODELT = 600;

    private DataGridModel<JobStatisLogInstanceVO> model;

    private String id;

    private String jobGuid;

    private int logStatus;

    private String logStatusInput;

    private String startDate;

    private String endDate;

    private List<SelectItem> jobGroupList;

    private List<SelectItem> logStatusList;

    @Override
    public void pageLoad() {
        // Each page load starts with empty id and date filters and the all-status choice. A
        // missing jobGuid becomes an empty string rather than null.
        this.id = "";
        this.startDate = "";
        this.endDate = "";
        this.logStatus = LogStatus.所有.getStatus();
        this.jobGuid = getRequestParameter("jobGuid");
        if (StringUtil.isBlank(this.jobGuid)) {
            this.jobGuid = "";
        }
    }

    /**
     * 调度数据model
     * 
     * 
     */
    public DataGridModel<JobStatisLogInstanceVO> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<JobStatisLogInstanceVO>() {

                @Override
                public List<JobStatisLogInstanceVO> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    List<JobStatisLogInstanceVO> logList = new ArrayList<>();
                    Long logId = null;
                    // A blank id means no id filter. A non-numeric id becomes -1 rather than
                    // making parseLong throw.
                    if(StringUtil.isNotBlank(id)) {
                        if(StringUtil.isNumeric(id)) {
                            logId = Long.parseLong(id);
                        }else {
                            logId = -1L;
                        }
                    }
                    Integer status = null; //最终需要传入接口的logStatus
                    
                    // A typed code replaces the chosen status only when it fits that status's
                    // range. For example, trigger failure with "404" sends 404, while trigger
                    // failure with "503" or "abc" returns an empty page without calling the server
                    // or setting a row count.
                    if(StringUtil.isNotBlank(logStatusInput)) { //前端输入了状态内容
                        if(StringUtil.isNumeric(logStatusInput)) { //状态内容为数字类型
                            Integer input = Integer.parseInt(logStatusInput); 
                            //判断状态和输入内容是否匹配
                            if(logStatus == TRIGGERFAILNUM && input >= TRIGGERFAILCODEGTE && input < TRIGGERFAILCODELT) {
                                status = input;
                            }else if(logStatus == HANDLEFAILNUM && input >= HANDLEFAILCODEGTE && input < HANDLEFAILCODELT){
                                status = input;
                            }else { //状态内容不匹配直接返回空的logList
                                return logList;
                            }
                        }else { //输入内容非数字直接返回空的logList
                            return logList;
                        }
                    }else { //前端没有输入状态内容，用logStatus
                        status = logStatus;
                    }
                    
                    // Blank date strings are sent as null, so either end of the time range can be
                    // left open.
                    ReturnT<PageData<JobStatisLogInstanceVO>> returnT = epointJobClient.pageStatisLogList(first, pageSize, logId, jobGuid
                            , status, StringUtil.isBlank(startDate) ? null : DateUtil.parseDateTime(startDate), StringUtil.isBlank(endDate) ? null : DateUtil.parseDateTime(endDate));

                    if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                        logList = returnT.getContent().getData();
                        setRowCount(returnT.getContent().getRecordsFiltered());
                    }
                    else {
                        addCallbackParam("msg", "日志实例数据获取出现问题： " + returnT.getMsg());
                    }
                    return logList;

                }
            };
        }
        return model;
    }

    /**
     * 手动重试
     * 
     * 
     */
    public void retry(String id, int jobFlag) {
        // The id is the log id as text. jobFlag picks the kind of retry, and any value other than
        // 0 or 2 falls through to the error result below.
        ReturnT<String> returnT = null;
        if (jobFlag == 0) {
            returnT = epointJobClient.retryJob(Long.parseLong(id));
        }
        else if (jobFlag == 2) {
            ReturnT<DagTaskInstanceVO> dagTaskInstanceRtn = epointJobClient.findDagTaskInstance(Long.parseLong(id));
            if (dagTaskInstanceRtn.getCode() != ReturnT.SUCCESS_CODE) {
                returnT = new ReturnT<String>(dagTaskInstanceRtn.getCode(), dagTaskInstanceRtn.getMsg());
            }
            else {
                DagTaskInstanceVO dagTaskInstance = dagTaskInstanceRtn.getContent();
                String dagTaskGuid = dagTaskInstance.getDagTaskGuid();
                String dagInstanceGuid = dagTaskInstance.getDagInstanceGuid();
                String executorParam = dagTaskInstance.getExecutorParam();
                returnT = epointJobClient.activateDagTask(dagTaskGuid, dagInstanceGuid, false, executorParam);
            }
        }
        // A null result means no branch made a call, which happens only for an unhandled jobFlag.
        if (returnT == null) {
            returnT = new ReturnT<String>(404, "错误的任务类型");
        }
        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", "手动重试成功！");
        }
        else {
            addCallbackParam("msg", "手动重试失败，错误信息：" + returnT.getMsg());
        }
    }

    public List<SelectItem> getJobGroupList() {
        // Executor groups are fetched only once per request. Each app name serves as both the
        // value and the label. On failure the list stays empty and msg is set.
        if (jobGroupList == null) {
            jobGroupList = new ArrayList<SelectItem>();
            ReturnT<List<JobGroupVO>> returnT = registryclient.findAllExecutor();
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                for (JobGroupVO jobGroup : returnT.getContent()) {
                    jobGroupList.add(new SelectItem(jobGroup.getAppName(), jobGroup.getAppName()));
                }
            }
            else {
                addCallbackParam("msg", "执行器组获取出现问题：" + returnT.getMsg());
            }
        }
        return jobGroupList;
    }

    public List<SelectItem> getLogStatusList() {
        if (logStatusList == null) {
            logStatusList = new ArrayList<SelectItem>();
            // The options follow the enum's declaration order, each with its status value and its
            // constant name as the label.
            for (LogStatus status : LogStatus.values()) {
                logStatusList.add(new SelectItem(status.getStatus(), status.name()));
            }
        }
        return logStatusList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobGuid() {
        return jobGuid;
    }

    public void setJobGuid(String jobGuid) {
        this.jobGuid = jobGuid;
    }

    public int getLogStatus() {
        return logStatus;
    }

    public void setLogStatus(int logStatus) {
        this.logStatus = logStatus;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLogStatusInput() {
        return logStatusInput;
    }

    public void setLogStatusInput(String logStatusInput) {
        this.logStatusInput = logStatusInput;
    }
}
