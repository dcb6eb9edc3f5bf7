/*
 * Backs the scheduled-job list page. pageLoad resets the filter fields, and a lazily built grid
 * model reads those fields each time it pages through jobs. The action methods trigger, start,
 * stop or delete a job by guid and report the outcome in the "msg" callback parameter. The
 * dropdown getters build their option lists once per request-scoped instance. nextTriggerTime
 * previews the next firings of a cron expression.
 */
package com.quaralia.job.page;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.job.common.enums.TriggerStatus;
import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.util.VORecordConvert;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 调度任务列表
 * 
 */
@RestController("epointjoblistaction")
@Scope("request")
public class EpointJobListAction extends EpointJobAbstractAction {
	/**
	 * 查询后面几个周期的cron时间
	 */
	private static final int NUMBER_OF_CYCLES = 4;

	/**
	 * Created on the first call to getDataGridData and reused after that; its fetchData reads the
	 * filter fields when it runs, so setters called before a fetch change the query.
	 */
	private DataGridModel<Record> model;

	// 查询条件
	private String jobDesc;
	private String groupName;
	private int triggerStatus;
	/**
	 * Both option lists are cached once built, so any later call on the same instance returns the
	 * same list.
	 */
	private List<SelectItem> triggerStatusList;
	private List<SelectItem> jobGroupList;
	private String executorHandler;
	private String author;
	

	@Override
	public void pageLoad() {
		jobDesc = "";
		groupName = "";
		executorHandler = "";
		author = "";
		// 初始化状态实际用int的-1
		triggerStatus = TriggerStatus.所有.getStatus();
	}

	public DataGridModel<Record> getDataGridData() {
		if (null == this.model) {
			// The anonymous subclass reaches the enclosing action's fields, client and
			// addCallbackParam directly.
			this.model = new DataGridModel<Record>() {

				@Override
				public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {

					// groupName and triggerStatus are passed as they are, while the three
					// free-text filters go through queryValue first.
					ReturnT<PageData<JobInfoVO>> returnT = epointJobClient.pageJobList(first, pageSize, groupName,
							triggerStatus, queryValue(jobDesc), queryValue(executorHandler), queryValue(author));

					// On failure the converter still receives an empty list, and the row count is
					// not updated.
					List<JobInfoVO> jobList = new ArrayList<>();
					if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
						jobList = returnT.getContent().getData();
						// recordsFiltered is the total number of matches, which drives the pager,
						// not the size of the current page.
						this.setRowCount(returnT.getContent().getRecordsFiltered());
					}
					else {
						addCallbackParam("msg", "调度任务数据获取出现问题: " + returnT.getMsg());
					}
					return VORecordConvert.vo2RecordList(jobList);
				}
			};
		}
		return model;
	}

	/**
	 * 手动触发一次任务
	 * 
	 * @param jobGuid
	 */
	public void trigger(String jobGuid) {
		// The job is read first so the manual run uses its stored executorParam.
		ReturnT<JobInfoVO> returnT = epointJobClient.findJob(jobGuid);
		if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
			JobInfoVO info = returnT.getContent();
			ReturnT<String> res = epointJobClient.triggerJob(info.getJobGuid(), info.getExecutorParam());
			if (res.getCode() == ReturnT.SUCCESS_CODE) {
				addCallbackParam("msg", "成功执行");
			}
			else {
				addCallbackParam("msg", "手动执行一次任务失败, 错误信息：" + res.getMsg());
			}
		}
		else {
			addCallbackParam("msg", "获取所选任务信息出现问题: " + returnT.getMsg());
		}
	}

	/**
	 * 启动任务
	 * 
	 * @param jobGuid
	 */
	public void startJob(String jobGuid) {
		// 如果是F9内置服务检查jobhandler是否存在
		ReturnT<JobInfoVO> findJobRtn = epointJobClient.findJob(jobGuid);
		if (!findJobRtn.success()) {
			addCallbackParam("msg", "启动任务失败, 错误信息：" + findJobRtn.getMsg());
			return;
		}
		// Only jobs whose author starts with the built-in prefix are checked against the handlers
		// registered for their executor group.
		if (findJobRtn.getContent().getAuthor().startsWith("F9内置")) {
			ReturnT<List<String>> findJobHandlerRtn = registryclient
					.findJobHandler(findJobRtn.getContent().getGroupName());
			// The handler check blocks the start only when the lookup succeeds and the handler is
			// absent; if the lookup itself fails, the start still goes ahead.
			if (findJobHandlerRtn.success() && !findJobHandlerRtn.getContent()
					.contains(findJobRtn.getContent().getExecutorHandler())) {
				addCallbackParam("msg", "执行器" + findJobRtn.getContent().getGroupName() + "中找不到Jobhandler："
						+ findJobRtn.getContent().getExecutorHandler());
				return;
			}
		}

		ReturnT<String> res = epointJobClient.startJob(jobGuid);
		if (res.getCode() == ReturnT.SUCCESS_CODE) {
			addCallbackParam("msg", "成功启动任务");
		}
		else {
			addCallbackParam("msg", "启动任务失败, 错误信息：" + res.getMsg());
		}
	}

	/**
	 * 停止任务
	 * 
	 * @param jobGuid
	 */
	public void stopJob(String jobGuid) {
		ReturnT<String> res = epointJobClient.stopJob(jobGuid);
		if (res.getCode() == ReturnT.SUCCESS_CODE) {
			addCallbackParam("msg", "成功停止任务");
		}
		else {
			addCallbackParam("msg", "停止任务失败, 错误信息：" + res.getMsg());
		}
	}

	/**
	 * 删除任务
	 * 
	 * @param jobGuid
	 */
	public void delJob(String jobGuid) {
		ReturnT<String> res = epointJobClient.removeJob(jobGuid);
		if (res.getCode() == ReturnT.SUCCESS_CODE) {
			addCallbackParam("msg", "成功删除任务");
		}
		else {
			addCallbackParam("msg", "删除任务失败, 错误信息：" + res.getMsg());
		}
	}

	public List<SelectItem> getTriggerStatusList() {
		if (this.triggerStatusList == null) {
			triggerStatusList = new ArrayList<>();
			// Adds one option per constant in declaration order, with the int status as the value
			// and the constant name as the label.
			for (TriggerStatus status : TriggerStatus.values()) {
				triggerStatusList.add(new SelectItem(status.getStatus(), status.name()));
			}
		}
		return triggerStatusList;
	}

	public List<SelectItem> getJobGroupList() {
		if (jobGroupList == null) {
			jobGroupList = new ArrayList<>();
			// On failure the empty list is still cached, so later calls on this instance do not
			// ask the registry again.
			ReturnT<List<JobGroupVO>> returnT = registryclient.findAllExecutor();
			if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
				for (JobGroupVO jobGroup : returnT.getContent()) {
					// The executor app name serves as both the value and the label, and it matches
					// the groupName filter sent to pageJobList.
					jobGroupList.add(new SelectItem(jobGroup.getAppName(), jobGroup.getAppName()));
				}
			}
			else {
				addCallbackParam("msg", "执行器组获取出现问题: " + returnT.getMsg());
			}
		}
		return jobGroupList;
	}

	/**
	 * 获取后几个周期的任务时间
	 * 
	 * @param cron
	 *            cron表达式
	 */
	public void nextTriggerTime(String cron) {
		List<String> result = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		try {
			// An invalid expression throws ParseException, which reports a format error and
			// returns before any message is built.
			CronExpression cronExpression = new CronExpression(cron);
			// Each iteration starts from the previous result, so the times follow one another; for
			// example, "0 0 * * * ?" at 10:15 gives 11:00, 12:00, 13:00 and 14:00.
			Date lastTime = new Date();
			sb.append("当前时间：<br/>");
			sb.append(EpointDateUtil.convertDate2String(lastTime, "yyyy-MM-dd HH:mm:ss") + "<br/>");
			for (int i = 0; i < NUMBER_OF_CYCLES; i++) {
				lastTime = cronExpression.getNextValidTimeAfter(lastTime);
				// A null result means there is no later firing time, so the list can hold fewer
				// than NUMBER_OF_CYCLES entries.
				if (lastTime == null) {
					break;
				}
				result.add(DateUtil.formatDateTime(lastTime));
			}
		}
		catch (ParseException e) {
			addCallbackParam("msg", "Cron格式非法");
			return;
		}
		sb.append("后续调度时间：<br/>");
		for (String s : result) {
			sb.append(s);
			sb.append("<br/>");
		}
		// The message is HTML, with the current time first and then each upcoming time, separated
		// by <br/>.
		addCallbackParam("msg", sb.toString());
	}

	public String getJobDesc() {
		return jobDesc;
	}

	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getTriggerStatus() {
		return triggerStatus;
	}

	public void setTriggerStatus(int triggerStatus) {
		this.triggerStatus = triggerStatus;
	}

	public String getExecutorHandler() {
		return executorHandler;
	}

	public void setExecutorHandler(String executorHandler) {
		this.executorHandler = executorHandler;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
