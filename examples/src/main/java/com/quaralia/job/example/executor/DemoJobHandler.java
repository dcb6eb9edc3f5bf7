/*
 * Bean-mode handler registered as "demoJobHandler": it writes its executor param to the job log
 * through JobLogger and returns SUCCESS on every call, whatever the param is.
 */
package com.quaralia.job.example.executor;

import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.JobContextInfo;
import com.quaralia.job.executor.handler.annotation.JobHandler;
import com.quaralia.job.executor.log.JobLogger;

/**
 * 示例：Bean模式任务，由扫描配置按 @JobHandler 注册
 */
@JobHandler("demoJobHandler")
public class DemoJobHandler extends IJobHandler {

	@Override
	public ReturnT<String> execute(JobContextInfo jobInfo) throws Exception {
		JobLogger.log("demoJobHandler 执行，参数：" + jobInfo.getExecutorParam());
		return SUCCESS;
	}
}
