/*
 * Converts between standalone jobs (JobInfoVO) and tasks inside a DAG process (DagTaskVO), and
 * chains those conversions with EpointJobClient calls to move a job into a process or a task out
 * of one. Fields with no counterpart on the target side get fixed values in the converters. Both
 * move methods run find, add the copy, then remove the original, stopping at the first failed step
 * and returning its result. So a failed add leaves the original untouched, while a failed remove
 * leaves both the copy and the original in place.
 */
package com.quaralia.job.sdk;

import com.quaralia.job.common.enums.ExecutorBlockStrategyEnum;
import com.quaralia.job.common.enums.SchedulerBlockStrategyEnum;
import com.quaralia.job.common.enums.TriggerCondition;
import com.quaralia.job.common.enums.TriggerStatus;
import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.DagTaskVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.ReturnT;

/**
 * 辅助方法
 * <p>
 * 提供部分常用方法，方便功能复用；
 */
public class SdkUtil {

	/**
	 * 从JobInfoVO生成DagTaskVO
	 * <p>
	 * 使用场景为：JobInfoVO已存在，新增DagProcessVO并需要将JobInfoVO建立到DagProcessVO下；
	 * @param jobInfo
	 * @param dagGuid
	 * @return
	 */
	public static DagTaskVO convertJobInfoVO2DagTaskVO(JobInfoVO jobInfo, String dagGuid) {
		// jobInfo must not be null, since its getters are called directly.
		DagTaskVO dagTaskVO = new DagTaskVO();
		dagTaskVO.setDagGuid(dagGuid);
		dagTaskVO.setGroupName(jobInfo.getGroupName());
		// A job has no daily task time or category, so both stay null; the job's cron is not
		// carried over.
		dagTaskVO.setDailyTaskTime(null);// 不得不硬编码
		// The job description becomes the task name; the reverse converter maps the task name back
		// to the description.
		dagTaskVO.setTaskName(jobInfo.getJobDesc());
		// The trigger condition is always ALL_UPSTREAM_EDGE_PASS, whatever the job had.
		dagTaskVO.setTriggerCondition(TriggerCondition.ALL_UPSTREAM_EDGE_PASS.name());// 直接为上游全执行通过
		// 以下是JobInfo所用字段
		dagTaskVO.setGlueType(jobInfo.getGlueType());
		dagTaskVO.setCategoryField(null);
		dagTaskVO.setExecutorHandler(jobInfo.getExecutorHandler());
		dagTaskVO.setGlueSource(jobInfo.getGlueSource());
		dagTaskVO.setExecutorRouteStrategy(jobInfo.getExecutorRouteStrategy());
		dagTaskVO.setStaticExecutorAddress(jobInfo.getStaticExecutorAddress());
		dagTaskVO.setExecutorParam(jobInfo.getExecutorParam());
		dagTaskVO.setExecutorTimeout(jobInfo.getExecutorTimeout());
		dagTaskVO.setExecutorFailRetryCount(jobInfo.getExecutorFailRetryCount());
		dagTaskVO.setExecutorFailRetryInterval(jobInfo.getExecutorFailRetryInterval());
		return dagTaskVO;
	}

	/**
	 * 从DagTaskVO生成JobInfoVO
	 * <p>
	 * 使用场景为：需要将存在的DagTaskVO从DagProcess诱出；
	 * @param task
	 * @param jobCron
	 * @param author
	 * @param alarmEmail
	 * @return
	 */
	public static JobInfoVO convertDagTaskVO2JobInfoVO(DagTaskVO task, String jobCron, String author, String alarmEmail) {
		// Cron, author and alarm email come from the caller because a DAG task does not carry
		// them; copyJobFromDagTaskAndRemoveDagTask takes author and alarm email from the owning
		// process.
		JobInfoVO jobInfo = new JobInfoVO();
		jobInfo.setGroupName(task.getGroupName());
		jobInfo.setJobCron(jobCron);
		jobInfo.setJobDesc(task.getTaskName());
		jobInfo.setAuthor(author);
		jobInfo.setGlueType(task.getGlueType());
		jobInfo.setExecutorHandler(task.getExecutorHandler());
		jobInfo.setGlueSource(task.getGlueSource());
		jobInfo.setExecutorRouteStrategy(task.getExecutorRouteStrategy());
		jobInfo.setStaticExecutorAddress(task.getStaticExecutorAddress());
		// The task has no block strategies or child job, so the same fixed values are set on every
		// converted job.
		jobInfo.setExecutorBlockStrategy(ExecutorBlockStrategyEnum.SERIAL_EXECUTION.name());// 不得不硬编码
		jobInfo.setSchedulerBlockStrategy(SchedulerBlockStrategyEnum.DISCARD_LATER.name());// 不得不硬编码
		jobInfo.setChildJobId(null);// 不得不硬编码
		jobInfo.setExecutorParam(task.getExecutorParam());
		jobInfo.setAlarmEmail(alarmEmail);
		jobInfo.setExecutorTimeout(task.getExecutorTimeout());
		jobInfo.setExecutorFailRetryCount(task.getExecutorFailRetryCount());
		jobInfo.setExecutorFailRetryInterval(task.getExecutorFailRetryInterval());
		// The new job always starts in the 停止 trigger status rather than taking any state from the
		// task.
		jobInfo.setTriggerStatus(TriggerStatus.停止.getStatus());

		return jobInfo;
	}

	/**
	 * 调用SDK，从JobInfo中复制一份生成新DagTask并删除该JobInfo
	 * <p>
	 * 使用场景：将原有JobInfo任务迁移到DagProcess管理
	 * @param jobClient
	 * @param jobGuid
	 * @param dagGuid
	 * @return
	 */
	public static ReturnT<String> copyDagTaskFromJobAndRemoveJob(EpointJobClient jobClient, String jobGuid, String dagGuid) {
		ReturnT<JobInfoVO> findJobRtn = jobClient.findJob(jobGuid);
		if (!findJobRtn.success()) {
			return ReturnT.customFail(findJobRtn.getCode(), findJobRtn.getMsg());
		}
		// The copy is added before anything is removed, so if adding fails the job still exists.
		ReturnT<String> addTaskRtn = jobClient.addDagTask(convertJobInfoVO2DagTaskVO(findJobRtn.getContent(), dagGuid));
		if (!addTaskRtn.success()) {
			return addTaskRtn;
		}
		// If removal fails, the new task already exists and is not rolled back; the removal
		// failure is returned.
		ReturnT<String> removeJobRtn = jobClient.removeJob(jobGuid);
		if (!removeJobRtn.success()) {
			return removeJobRtn;
		}
		// On success the add result is returned, not the removal result.
		return addTaskRtn;
	}
	
	/**
	 * 调用SDK，从DagTask中复制一份生成新JobInfo并删除该DagTask
	 * <p>
	 * 使用场景：将原有DagTask任务从DagProcess中诱出来单独调度；
	 * @param jobClient
	 * @param dagTaskGuid
	 * @param jobCron
	 * @return
	 */
	public static ReturnT<String> copyJobFromDagTaskAndRemoveDagTask(EpointJobClient jobClient, String dagTaskGuid, String jobCron) {
		ReturnT<DagTaskVO> findDagTaskRtn = jobClient.findDagTask(dagTaskGuid);
		if (!findDagTaskRtn.success()) {
			return ReturnT.customFail(findDagTaskRtn.getCode(), findDagTaskRtn.getMsg());
		}
		// The task's dagGuid locates its process, whose author and alarm email fill in the new
		// job.
		ReturnT<DagProcessVO> findProcessRtn = jobClient.findProcess(findDagTaskRtn.getContent().getDagGuid());
		if (!findProcessRtn.success()) {
			return ReturnT.customFail(findProcessRtn.getCode(), findProcessRtn.getMsg());
		}
		ReturnT<String> addJobRtn = jobClient.addJob(convertDagTaskVO2JobInfoVO(findDagTaskRtn.getContent(), jobCron, findProcessRtn.getContent().getAuthor(), findProcessRtn.getContent().getAlarmEmail()));
		if (!addJobRtn.success()) {
			return addJobRtn;
		}
		// As in the job-to-task move, a failed removal leaves the new job in place and returns the
		// removal failure.
		ReturnT<String> removeTaskRtn = jobClient.removeDagTask(dagTaskGuid);
		if (!removeTaskRtn.success()) {
			return removeTaskRtn;
		}
		return addJobRtn;
	}

}
