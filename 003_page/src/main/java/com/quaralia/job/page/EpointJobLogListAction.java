/*
 * Backs the job-log list page. pageLoad resets the filters and takes an optional jobGuid and
 * sourceLog from the request. The lazily built grid model turns the text filters into typed query
 * arguments on every fetch: the log id, a status that a specific return code can narrow, the dates
 * and the source log id. It then pages through the logs. The action methods clear, kill or retry
 * logs and report through the "msg" callback parameter, and the dropdown getters build their
 * option lists once per instance.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.enums.TriggerTypeEnum;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.enums.ClearLogType;
import com.quaralia.job.page.enums.LogStatus;
import com.quaralia.job.page.util.VORecordConvert;
import com.quaralia.job.sdk.EpointJobClient;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务日志列表
 * 
 */
@RestController("epointjobloglistaction")
@Scope("request")
public class EpointJobLogListAction extends EpointJobAbstractAction {
	/**
	 * 调度失败Json格式返回码范围400-500
	 */
	private static final int TRIGGERFAILNUM = LogStatus.触发失败.getStatus();

	/**
	 * 执行失败Json格式返回码范围500-600
	 */
	private static final int HANDLEFAILNUM = LogStatus.执行失败.getStatus();

	private DataGridModel<Record> model;

	/**
	 * Together these bounds form the half-open ranges [400, 500) for trigger failures and [500,
	 * 600) for execution failures.
	 */
	private static final int TRIGGERFAILCODEGTE = 400;

	private static final int TRIGGERFAILCODELT = 500;

	private static final int HANDLEFAILCODEGTE = 500;

	private static final int HANDLEFAILCODELT = 600;

	// 查询条件
	private String groupName;
	/**
	 * Set from the request in pageLoad, with a blank value turned into an empty string.
	 */
	private String jobGuid;
	private String logId;
	private int logStatus;
	// 查询如果为数字 则需要判断调度失败还是执行失败去设置对应的value值
	private String logStatusInput;
	private String triggerType;
	private int clearLogType;
	private List<SelectItem> jobGroupList;
	private List<SelectItem> logStatusList;
	private List<SelectItem> clearLogTypeList;
	private List<SelectItem> triggerTypeList;
	private String startDate;
	private String endDate;
	
	/**
	 * Null means no source-log filter; otherwise it holds the numeric id as text and is parsed on
	 * each fetch.
	 */
	private String sourceLog;

	@Override
	public void pageLoad() {
		logId = "";
		groupName = "";
		triggerType = "";
		startDate = "";
		endDate = "";
		logStatus = LogStatus.所有.getStatus();
		// Blank jobGuid becomes "" but blank sourceLog becomes null, because fetchData parses
		// sourceLog as a Long only when it is non-null.
		jobGuid = getRequestParameter("jobGuid");
		if(StringUtil.isBlank(jobGuid)){
			jobGuid = "";
		}
		sourceLog = getRequestParameter("sourceLog");
		if(StringUtil.isBlank(sourceLog)){
			sourceLog = null;
		}
	}

	public DataGridModel<Record> getDataGridData() {
		if (null == model) {
			model = new DataGridModel<Record>() {

				@Override
				public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
					List<Record> logList = new ArrayList<>();

					Long id = null;
					// A non-numeric id is sent as -1 instead of dropping the id filter.
					if (StringUtil.isNotBlank(logId)) {
						if (StringUtil.isNumeric(logId)) {
							id = Long.parseLong(logId);
						}
						else {
							// 输入的数字非法
							id = -1L;
						}

					}

					// 判断查询的日志状态输入值是否合理
					Integer status = null;
					// Worked cases: with the trigger-failure status selected, input "404" queries
					// status 404, while "503" returns an empty page without calling the client.
					// With no input, the selected status is used as it is.
					if (StringUtil.isNotBlank(logStatusInput)) {
						if (!StringUtil.isNumeric(logStatusInput)) {
							// 输入的数字非法
							return logList;
						}
						// isNumeric has already rejected non-digit text here, so parseInt only
						// sees digits.
						Integer input = Integer.parseInt(logStatusInput);
						if (logStatus == TRIGGERFAILNUM && input >= TRIGGERFAILCODEGTE && input < TRIGGERFAILCODELT) {
							status = input;
						}
						else if (logStatus == HANDLEFAILNUM && input >= HANDLEFAILCODEGTE && input < HANDLEFAILCODELT) {
							status = input;
						}
						else {
							return logList;
						}
					}
					else {
						status = logStatus;
					}

					Long originalLogId = null;
					if(sourceLog != null){
						originalLogId = Long.parseLong(sourceLog);
					}
					// Blank dates are passed as null, and non-blank ones are parsed with
					// DateUtil.parseDateTime.
					ReturnT<PageData<JobLogVO>> returnT = epointJobClient.pageLogList(first, pageSize, id, jobGuid,
							groupName, triggerType, status,
							StringUtil.isBlank(startDate) ? null : DateUtil.parseDateTime(startDate),
							StringUtil.isBlank(endDate) ? null : DateUtil.parseDateTime(endDate), originalLogId);
					if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
						logList = VORecordConvert.vo2RecordList(returnT.getContent().getData());
						setRowCount(returnT.getContent().getRecordsFiltered());
					}
					else {
						addCallbackParam("msg", "任务日志数据获取出现问题： " + returnT.getMsg());
					}
					return logList;
				}
			};
		}
		return model;
	}

	/**
	 * 按选中的清理类型清理日志
	 */
	public void clearLog() {
		// Uses the group, job and clear type currently bound on the page. On success the extra
		// "success" parameter lets the page tell this outcome apart from the message text.
		ReturnT<String> returnT = epointJobClient.clearLog(groupName, jobGuid, clearLogType);
		if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
			addCallbackParam("success", "success");
			addCallbackParam("msg", "日志清理成功！");
		}
		else {
			addCallbackParam("msg", "清理日志失败，错误信息：" + returnT.getMsg());
		}
	}

	public void logKill(String id) {
		// The id arrives as text from the page and is parsed to a long for the kill request; retry
		// below does the same.
		ReturnT<String> returnT = epointJobClient.killJob(Long.parseLong(id));
		if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
			addCallbackParam("msg", "手动终止成功！");
		}
		else {
			addCallbackParam("msg", "手动终止失败，错误信息：" + returnT.getMsg());
		}
	}

	public void retry(String id) {
		ReturnT<String> returnT = epointJobClient.retryJob(Long.parseLong(id));
		if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
			addCallbackParam("msg", "手动重试成功！");
		}
		else {
			addCallbackParam("msg", "手动重试失败，错误信息：" + returnT.getMsg());
		}
	}

	public List<SelectItem> getJobGroupList() {
		if (jobGroupList == null) {
			jobGroupList = new ArrayList<>();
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
			logStatusList = new ArrayList<>();
			for (LogStatus status : LogStatus.values()) {
				logStatusList.add(new SelectItem(status.getStatus(), status.name()));
			}
		}
		return logStatusList;
	}

	public List<SelectItem> getTriggerTypeList() {
		if (triggerTypeList == null) {
			triggerTypeList = new ArrayList<>();
			// A fixed list of five trigger types in this order, with the enum constant as the
			// value and its title as the label.
			triggerTypeList.add(new SelectItem(TriggerTypeEnum.MANUAL, TriggerTypeEnum.MANUAL.getTitle()));
			triggerTypeList.add(new SelectItem(TriggerTypeEnum.TIMER, TriggerTypeEnum.TIMER.getTitle()));
			triggerTypeList.add(new SelectItem(TriggerTypeEnum.RETRY, TriggerTypeEnum.RETRY.getTitle()));
			triggerTypeList.add(new SelectItem(TriggerTypeEnum.RETRY_MANUAL, TriggerTypeEnum.RETRY_MANUAL.getTitle()));
			triggerTypeList.add(new SelectItem(TriggerTypeEnum.PARENT, TriggerTypeEnum.PARENT.getTitle()));
		}
		return triggerTypeList;
	}

	public List<SelectItem> getClearLogTypeList() {
		if (this.clearLogTypeList == null) {
			clearLogTypeList = new ArrayList<>();
			for (ClearLogType type : ClearLogType.values()) {
				// Uses the int type code as the value and the constant name as the label, in
				// declaration order.
				clearLogTypeList.add(new SelectItem(type.getType(), type.name()));
			}
		}
		return this.clearLogTypeList;
	}

	/**
	 * Gives access to the client field inherited from the base action.
	 */
	public EpointJobClient getEpointJobClient() {
		return epointJobClient;
	}

	public void setEpointJobClient(EpointJobClient epointJobClient) {
		this.epointJobClient = epointJobClient;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	public String getEndDate() {
		return endDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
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

	public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getLogStatusInput() {
		return logStatusInput;
	}

	public void setLogStatusInput(String logStatusInput) {
		this.logStatusInput = logStatusInput;
	}

}
