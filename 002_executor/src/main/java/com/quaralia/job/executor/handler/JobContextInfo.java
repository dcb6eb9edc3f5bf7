/*
 * Holds the run-time details handed to a job handler for one run. The TriggerParam constructor
 * picks one of three shapes. A trigger with a DAG task instance guid gives a DAG task. A trigger
 * with an instance date gives a dependent job. Any other trigger gives a scheduled job with a
 * broadcast index and total. Fields a shape does not set stay null, 0 or their defaults, so a
 * handler must check which group is filled. Fields are set only in constructors and read through
 * getters.
 */
package com.quaralia.job.executor.handler;

import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.StringUtils;

import java.util.Date;
import java.util.Map;

/**
 * 任务运行时信息对象
 * 
 */
public class JobContextInfo {

	/**
	 * 任务的guid
	 */
	private String jobGuid;

	/**
	 * DAG fields are set only by the DAG constructor or by a trigger that carries a DAG task
	 * instance guid; they stay null for scheduled and dependent jobs.
	 */
	private String dagTaskGuid;
	private String dagTaskInstanceGuid;
	private String dagInstanceGuid;
	private String dagProcessParams;

	/**
	 * 日志ID
	 */
	private long logId;

	/**
	 * 任务执行参数
	 */
	private String executorParam;

	/**
	 * 分片时的当前索引
	 */
	private int broadcastIndex = 0;
	/**
	 * 分片时的总数
	 */
	private int broadcastTotal = 1;

	/**
	 * 任务实例时间
	 */
	private Date instanceDate;

	/**
	 * Results passed on from upstream jobs; set only in the dependent-job branch of the
	 * TriggerParam constructor and null otherwise.
	 */
	private Map<String, String> upstreamResult;

	/**
	 * 任务的 构造函数
	 * 
	 * @param jobGuid
	 * @param logId
	 * @param executorParam
	 * @param broadcastIndex
	 * @param broadcastTotal
	 */
	public JobContextInfo(String jobGuid, long logId, String executorParam, int broadcastIndex, int broadcastTotal) {
		this.jobGuid = jobGuid;
		this.logId = logId;
		this.executorParam = executorParam;
		this.broadcastIndex = broadcastIndex;
		this.broadcastTotal = broadcastTotal;
	}

	/**
	 * DAG任务的 构造函数
	 * 
	 * @param dagTaskGuid
	 * @param dagTaskInstanceGuid
	 * @param dagInstanceGuid
	 * @param logId
	 * @param executorParam
	 * @param dagProcessParams
	 */
	public JobContextInfo(String dagTaskGuid, String dagTaskInstanceGuid, String dagInstanceGuid, long logId,
			String executorParam, String dagProcessParams) {
		// jobGuid stays null here and the broadcast fields keep their defaults of index 0 and
		// total 1, so the run counts as a single shard.
		this.dagTaskGuid = dagTaskGuid;
		this.dagTaskInstanceGuid = dagTaskInstanceGuid;
		this.dagInstanceGuid = dagInstanceGuid;
		this.logId = logId;
		this.executorParam = executorParam;
		this.dagProcessParams = dagProcessParams;
	}

	/**
	 * 根据触发参数构造
	 * 
	 * @param triggerParam
	 */
	public JobContextInfo(TriggerParam triggerParam) {
		// DAG任务
		if (StringUtils.hasText(triggerParam.getDagTaskInstanceGuid())) {
			// In the DAG branch the trigger's job guid goes into dagTaskGuid, not jobGuid, so
			// getJobGuid returns null for DAG runs.
			this.dagTaskGuid = triggerParam.getJobGuid();
			this.dagTaskInstanceGuid = triggerParam.getDagTaskInstanceGuid();
			this.dagInstanceGuid = triggerParam.getDagInstanceGuid();
			this.logId = triggerParam.getLogId();
			this.executorParam = triggerParam.getExecutorParams();
			this.dagProcessParams = triggerParam.getDagProcessParams();
		}
		// 任务依赖
		else if (triggerParam.getInstanceDate() != null) {
			this.jobGuid = triggerParam.getJobGuid();
			this.logId = triggerParam.getLogId();
			this.executorParam = triggerParam.getExecutorParams();

			// Broadcast index and total are not copied in this branch, so a dependent job keeps
			// index 0 and total 1.
			this.instanceDate = triggerParam.getInstanceDate();
			this.upstreamResult = triggerParam.getUpstreamResult();
		}
		// 定时任务
		else {
			this.jobGuid = triggerParam.getJobGuid();
			this.logId = triggerParam.getLogId();
			this.executorParam = triggerParam.getExecutorParams();
			// Only this branch reads shard values from the trigger; for example, index 2 with
			// total 4 means this run handles the third of four shards.
			this.broadcastIndex = triggerParam.getBroadcastIndex();
			this.broadcastTotal = triggerParam.getBroadcastTotal();
		}
	}

	public String getJobGuid() {
		return jobGuid;
	}

	public String getDagTaskGuid() {
		return dagTaskGuid;
	}

	public String getDagTaskInstanceGuid() {
		return dagTaskInstanceGuid;
	}

	public String getDagInstanceGuid() {
		return dagInstanceGuid;
	}

	public long getLogId() {
		return logId;
	}

	public String getExecutorParam() {
		return executorParam;
	}

	public int getBroadcastIndex() {
		return broadcastIndex;
	}

	public int getBroadcastTotal() {
		return broadcastTotal;
	}

	public String getDagProcessParams() {
		return dagProcessParams;
	}

	public Date getInstanceDate() {
		return instanceDate;
	}

	public Map<String, String> getUpstreamResult() {
		return upstreamResult;
	}

	@Override
	public String toString() {
		return "JobContextInfo [jobGuid=" + jobGuid + ", dagTaskGuid=" + dagTaskGuid + ", dagTaskInstanceGuid="
				+ dagTaskInstanceGuid + ", dagInstanceGuid=" + dagInstanceGuid + ", dagProcessParams=" + dagProcessParams
				+ ", logId=" + logId + ", executorParam=" + executorParam + ", broadcastIndex=" + broadcastIndex
				+ ", broadcastTotal=" + broadcastTotal + ", instanceDate=" + instanceDate + ", upstreamResult="
				+ upstreamResult + "]";
	}

}
