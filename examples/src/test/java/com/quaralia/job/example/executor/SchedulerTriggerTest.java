package com.quaralia.job.example.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.enums.GlueTypeEnum;
import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.job.sdk.RegistryClient;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The example's executor registers with the scheduler stand-in; jobs triggered through the SDK run
 * on it, and their log and called-back result read back through the SDK.
 */
class SchedulerTriggerTest {

	private EpointJobClient client;

	private long trigger(String glueType, String handlerOrSource) {
		JobInfoVO job = new JobInfoVO();
		job.setGroupName("example-executor");
		job.setGlueType(glueType);
		// Handler and glue source get the same string, so one helper serves JAVA jobs, which use
		// the handler, and script jobs, which use the source.
		job.setExecutorHandler(handlerOrSource);
		job.setGlueSource(handlerOrSource);
		job.setExecutorRouteStrategy("FIRST");
		ReturnT<String> trigger = client.triggerJob(client.addJob(job).getContent(), "hello");
		assertEquals(200, trigger.getCode(), trigger.getMsg());
		// A trigger's content is the log id of the run, as a string.
		return Long.parseLong(trigger.getContent());
	}

	private JobLogVO handled(long logId) throws InterruptedException {
		// The handle code stays EXECUTE_INIT until the executor's callback arrives, so leaving it
		// means the result is in.
		StandInWithExecutor.await(() -> client.findLog(logId).getContent().getHandleCode() != HandleCode.EXECUTE_INIT);
		return client.findLog(logId).getContent();
	}

	@Test
	void triggeredJobRunsOnTheExampleExecutorAndItsLogAndResultComeBack() throws Exception {
		try (StandInWithExecutor standIn = new StandInWithExecutor("example-executor", "token")) {
			SchedulerStub stub = standIn.stub;
			RegistryClient registry = new RegistryClient(stub.getBaseUrl(), "token");
			JobGroupVO group = new JobGroupVO();
			group.setAppName("example-executor");
			assertTrue(registry.addExecutor(group).success());
			// Triggering before an address is listed would find no executor to route to.
			StandInWithExecutor.await(() -> !registry.findExecutor("example-executor").getContent().getAddressList().isEmpty());
			client = new EpointJobClient(stub.getBaseUrl(), "token");

			long logId = trigger(GlueTypeEnum.JAVA.name(), "demoJobHandler");
			JobLogVO log = handled(logId);
			assertEquals(HandleCode.EXECUTE_SUCCESS, log.getHandleCode());
			assertTrue(log.getExecutorAddress().endsWith(System.getProperty("job.port") + "/"), log.getExecutorAddress());
			String content = client.executorLogCat(logId, 1).getContent().getLogContent();
			assertTrue(client.executorLogCat(logId, 1).getContent().isEnd());
			assertTrue(content.contains("demoJobHandler 执行，参数：hello"), content);

			long sleeping = trigger(GlueTypeEnum.SHELL.name(), ExecutorExampleTest.SLEEP_SHELL);
			// Readable log means the script has started; killing before that point would have
			// nothing to end.
			StandInWithExecutor.await(() -> client.executorLogCat(sleeping, 1).success());
			assertEquals(200, client.killJob(sleeping).getCode());
			assertEquals(HandleCode.MANUAL_TERMINATION, handled(sleeping).getHandleCode());

			// Started again on the same address, the executor has the run an earlier process left open reported lost.
			JobLogVO open = new JobLogVO();
			open.setGroupName("example-executor");
			open.setExecutorAddress(log.getExecutorAddress());
			// Put straight into the stub's store, without a handle code, as if an earlier process
			// on this address had left the run open.
			stub.getStore().logs.put(-1L, open);
			standIn.context.close();
			// A fresh context reads the same system properties and so starts on the same port;
			// closing it right away is enough for the restart to report the open run.
			new AnnotationConfigApplicationContext(ExecutorExample.class).close();
			assertEquals(HandleCode.JOB_LOSED, open.getHandleCode());
		}
	}
}
