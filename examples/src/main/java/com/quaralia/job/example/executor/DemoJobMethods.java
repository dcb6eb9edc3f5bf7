/*
 * One bean that carries two method-mode jobs. demoMethodJob takes a JobContextInfo directly and
 * names init and destroy as its lifecycle methods. demoQuartzJob takes a Quartz
 * JobExecutionContext and reads the JobContextInfo from it.
 */
package com.quaralia.job.example.executor;

import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.handler.JobContextInfo;
import com.quaralia.job.executor.handler.annotation.JobMethod;
import com.quaralia.job.executor.log.JobLogger;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 示例：方法模式任务，一个带初始化与销毁方法，一个沿用Quartz的写法
 */
public class DemoJobMethods {

	private static final Logger logger = LoggerFactory.getLogger(DemoJobMethods.class);

	/**
	 * init and destroy refer to the methods below by name, so renaming either method means
	 * changing this annotation as well.
	 */
	@JobMethod(value = "demoMethodJob", init = "init", destroy = "destroy")
	public ReturnT<String> demoMethodJob(JobContextInfo jobContextInfo) {
		JobLogger.log("demoMethodJob 执行，参数：" + jobContextInfo.getExecutorParam());
		return ReturnT.SUCCESS;
	}

	public void init() {
		logger.info("demoMethodJob 初始化");
	}

	public void destroy() {
		logger.info("demoMethodJob 销毁");
	}

	@JobMethod("demoQuartzJob")
	public void demoQuartzJob(JobExecutionContext context) {
		// Reads the JobContextInfo kept under the key "JobContextInfo". Because this method
		// returns void, it hands back no ReturnT, unlike demoMethodJob.
		JobContextInfo jobContextInfo = (JobContextInfo) context.get("JobContextInfo");
		JobLogger.log("demoQuartzJob 执行，参数：" + jobContextInfo.getExecutorParam());
	}
}
