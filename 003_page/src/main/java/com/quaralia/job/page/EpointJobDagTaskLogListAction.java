/*
 * Backs a request-scoped page that lists DAG task log entries, fills its filter drop-downs, and
 * lets the user clear logs or stop a running entry. pageLoad resets every filter field and takes
 * dagInstanceGuid and dagTaskGuid from the request. The grid model built in getDataGridData reads
 * the current filter fields each time it fetches a page and passes them to
 * epointJobClient.pageTaskInstanceList. Each drop-down list is built on first access and kept in
 * its field for the rest of the request. Results and errors reach the page only through
 * addCallbackParam values.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.enums.TriggerTypeEnum;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.enums.ClearLogType;
import com.quaralia.job.page.enums.LogStatus;
import com.quaralia.job.page.util.VORecordConvert;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobdagtaskloglistaction")
@Scope("request")
public class EpointJobDagTaskLogListAction extends EpointJobAbstractAction {


    private static final int TRIGGERFAILNUM = LogStatus.触发失败.getStatus();

    private static final int HANDLEFAILNUM = LogStatus.执行失败.getStatus();

    /**
     * Half-open code ranges: a typed code is accepted for trigger failure when 400 <= code < 500
     * and for handle failure when 500 <= code < 600, so 500 belongs only to the second range.
     */
    private static final int TRIGGERFAILCODEGTE = 400;

    private static final int TRIGGERFAILCODELT = 500;

    private static final int HANDLEFAILCODEGTE = 500;

    private static final int HANDLEFAILCODELT = 600;


    /**
     * Created lazily by getDataGridData and reused for the rest of the request, so its fetchData
     * override always reads the filter fields as they are at fetch time.
     */
    private DataGridModel<Record> model;

    private String groupName;

    /**
     * Selected drop-down status; pageLoad sets it to the all-statuses value, and it is sent as the
     * filter only when logStatusInput is blank.
     */
    private int logStatus;

    /**
     * Free-text status code; when not blank it replaces logStatus as the filter, but only if it is
     * numeric and inside the code range of the selected failure status.
     */
    private String logStatusInput;

    /**
     * Log id filter as typed: a numeric value is parsed to a Long, and any other non-blank text
     * becomes -1.
     */
    private String logId;

    private String dagTaskGuid;

    private String dagTaskInstanceGuid;

    private String dagInstanceGuid;

    private String triggerType;

    private String startDate;

    private String endDate;

    /**
     * Value of a ClearLogType entry chosen from getClearLogTypeList; clearLog sends it together
     * with groupName and dagTaskGuid.
     */
    private int clearLogType;

    private List<SelectItem> jobGroupList;

    private List<SelectItem> logStatusList;

    private List<SelectItem> triggerTypeList;

    private List<SelectItem> clearLogTypeList;

    @Override
    public void pageLoad() {

        logId = "";
        logStatusInput = "";
        groupName = "";
        dagTaskInstanceGuid = "";
        triggerType = "";
        logStatus = LogStatus.所有.getStatus();
        startDate = "";
        endDate = "";
        // The DAG instance and task whose logs are shown come from the request, and blank values
        // are normalised to an empty string before being sent as filters.
        dagInstanceGuid = getRequestParameter("dagInstanceGuid");
        if (StringUtil.isBlank(dagInstanceGuid)) {
            dagInstanceGuid = "";
        }
        dagTaskGuid = getRequestParameter("dagTaskGuid");
        if (StringUtil.isBlank(dagTaskGuid)) {
            dagTaskGuid = "";
        }
    }

    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> logList = new ArrayList<>();
                    // Stays null when no id is typed, so no id filter is sent; for example "42"
                    // gives 42 while "abc" gives -1.
                    Long id = null;
                    if (StringUtil.isNotBlank(logId)) {
                        if (StringUtil.isNumeric(logId)) {
                            id = Long.parseLong(logId);
                        } else {
                            id = -1L;
                        }
                    }
                    Integer status = null;
                    // a typed-in status code must lie within the code range of the selected failure status
                    if (StringUtil.isNotBlank(logStatusInput)) {
                        if (StringUtil.isNumeric(logStatusInput)) {
                            Integer input = Integer.parseInt(logStatusInput);
                            // Worked example: with logStatus set to the trigger-failure status,
                            // input 404 passes and becomes the filter, while 503 falls to the
                            // final branch and the page gets an empty list without any client
                            // call.
                            if (logStatus == TRIGGERFAILNUM && input >= TRIGGERFAILCODEGTE && input < TRIGGERFAILCODELT) {
                                status = input;
                            } else if (logStatus == HANDLEFAILNUM && input >= HANDLEFAILCODEGTE
                                    && input < HANDLEFAILCODELT) {
                                status = input;
                            } else {
                                // Returning early skips the remote call and setRowCount, so the
                                // grid shows no rows and the row count is left as it was.
                                return logList;
                            }
                        } else {
                            // Non-numeric text in the status box also yields an empty page without
                            // querying.
                            return logList;
                        }
                    } else {
                        // With no typed code, the drop-down value itself is the status filter.
                        status = logStatus;
                    }
                    // Only dagTaskInstanceGuid goes through queryValue; the other strings are sent
                    // as stored, and blank dates are sent as null while others are parsed by
                    // DateUtil.parseDateTime.
                    ReturnT<PageData<DagTaskInstanceVO>> returnT = epointJobClient.pageTaskInstanceList(first,
                            pageSize, id, queryValue(dagTaskInstanceGuid), dagTaskGuid, dagInstanceGuid, groupName,
                            triggerType, status,
                            StringUtil.isBlank(startDate) ? null : DateUtil.parseDateTime(startDate),
                            StringUtil.isBlank(endDate) ? null : DateUtil.parseDateTime(endDate));
                    // On success the rows and the filtered total both come from the same response;
                    // on failure an empty list is returned and only a message is set.
                    if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                        logList = VORecordConvert.vo2RecordList(returnT.getContent().getData());
                        setRowCount(returnT.getContent().getRecordsFiltered());
                    } else {
                        addCallbackParam("msg", "DAG节点日志数据获取出现问题： " + returnT.getMsg());
                    }
                    return logList;

                }
            };
        }
        return model;
    }

    /**
     * Lists every LogStatus constant, with its status value as the option value and its constant
     * name as the label.
     */
    public List<SelectItem> getLogStatusList() {
        if (logStatusList == null) {
            logStatusList = new ArrayList<>();
            for (LogStatus e : LogStatus.values()) {
                logStatusList.add(new SelectItem(e.getStatus(), e.name()));
            }
        }
        return logStatusList;
    }

    public List<SelectItem> getClearLogTypeList() {
        if (clearLogTypeList == null) {
            clearLogTypeList = new ArrayList<>();
            for (ClearLogType e : ClearLogType.values()) {
                clearLogTypeList.add(new SelectItem(e.getType(), e.name()));
            }
        }
        return clearLogTypeList;
    }


    /**
     * Uses the current groupName, dagTaskGuid and clearLogType fields; the extra success value
     * lets the page tell success from failure, since a message is set in both cases.
     */
    public void clearLog() {
        ReturnT<String> returnT = epointJobClient.clearLog(groupName, dagTaskGuid, clearLogType);

        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("success", "success");
            addCallbackParam("msg", "日志清理成功！");
        } else {
            addCallbackParam("msg", "清理日志失败，错误信息：" + returnT.getMsg());
        }
    }


    /**
     * The parameter shadows the logId filter field, and non-numeric input makes Long.parseLong
     * throw before any client call.
     */
    public void logKill(String logId) {
        ReturnT<JobLogVO> rtnFindLog = epointJobClient.findLog(Long.parseLong(logId));


        ReturnT<String> returnT = null;

        // a known job log is killed as a job, otherwise the id is taken as a DAG task
        if(rtnFindLog.success()){
            returnT = epointJobClient.killJob(Long.parseLong(logId));
        }else{
            returnT = epointJobClient.killDagTask(Long.parseLong(logId));
        }

        if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", "手动终止成功！");
        } else {
            addCallbackParam("msg", "手动终止失败，错误信息：" + returnT.getMsg());
        }
    }


    /**
     * Option values and labels are both the executor's appName; if the lookup fails, the empty
     * list stays cached for the request and a message is set.
     */
    public List<SelectItem> getJobGroupList() {
        if (jobGroupList == null) {
            jobGroupList = new ArrayList<>();
            ReturnT<List<JobGroupVO>> returnT = registryclient.findAllExecutor();
            if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
                for (JobGroupVO e : returnT.getContent()) {
                    jobGroupList.add(new SelectItem(e.getAppName(), e.getAppName()));
                }
            } else {
                addCallbackParam("msg", "执行器组获取出现问题：" + returnT.getMsg());
            }
        }

        return jobGroupList;
    }

    /**
     * Offers six TriggerTypeEnum constants in a fixed order, each constant itself being the option
     * value and its title the label.
     */
    public List<SelectItem> getTriggerTypeList() {
        if (triggerTypeList == null) {
            triggerTypeList = new ArrayList<>();
            triggerTypeList.add(new SelectItem(TriggerTypeEnum.MANUAL, TriggerTypeEnum.MANUAL.getTitle()));
            triggerTypeList.add(new SelectItem(TriggerTypeEnum.RETRY, TriggerTypeEnum.RETRY.getTitle()));
            triggerTypeList.add(new SelectItem(TriggerTypeEnum.RETRY_MANUAL, TriggerTypeEnum.RETRY_MANUAL.getTitle()));
            triggerTypeList.add(new SelectItem(TriggerTypeEnum.DAG, TriggerTypeEnum.DAG.getTitle()));
            triggerTypeList.add(new SelectItem(TriggerTypeEnum.DAG_MANUAL, TriggerTypeEnum.DAG_MANUAL.getTitle()));
            triggerTypeList
                    .add(new SelectItem(TriggerTypeEnum.DAG_MANUAL_NO_CHECK, TriggerTypeEnum.DAG_MANUAL_NO_CHECK.getTitle()));
        }
        return triggerTypeList;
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

    public int getClearLogType() {
        return clearLogType;
    }

    public void setClearLogType(int clearLogType) {
        this.clearLogType = clearLogType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getDagTaskInstanceGuid() {
        return dagTaskInstanceGuid;
    }

    public void setDagTaskInstanceGuid(String dagTaskInstanceGuid) {
        this.dagTaskInstanceGuid = dagTaskInstanceGuid;
    }

    public String getDagInstanceGuid() {
        return dagInstanceGuid;
    }

    public void setDagInstanceGuid(String dagInstanceGuid) {
        this.dagInstanceGuid = dagInstanceGuid;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getLogStatusInput() {
        return logStatusInput;
    }

    public void setLogStatusInput(String logStatusInput) {
        this.logStatusInput = logStatusInput;
    }

}
