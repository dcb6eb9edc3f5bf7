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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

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
		job.setExecutorHandler(handlerOrSource);
		job.setGlueSource(handlerOrSource);
		job.setExecutorRouteStrategy("FIRST");
		ReturnT<String> trigger = client.triggerJob(client.addJob(job).getContent(), "hello");
		assertEquals(200, trigger.getCode(), trigger.getMsg());
		return Long.parseLong(trigger.getContent());
	}

	private JobLogVO handled(long logId) throws InterruptedException {
		ExecutorExampleTest.await(() -> client.findLog(logId).getContent().getHandleCode() != HandleCode.EXECUTE_INIT);
		return client.findLog(logId).getContent();
	}

	@Test
	void triggeredJobRunsOnTheExampleExecutorAndItsLogAndResultComeBack() throws Exception {
		SchedulerStub stub = new SchedulerStub(0, "token");
		stub.start();
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			System.setProperty("job.port", String.valueOf(socket.getLocalPort()));
		}
		System.setProperty("job.registryAddresses", stub.getBaseUrl());
		System.setProperty("job.accessToken", "token");
		System.setProperty("job.logPath", Files.createTempDirectory("job-logs").toString());
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExecutorExample.class);
		try {
			RegistryClient registry = new RegistryClient(stub.getBaseUrl(), "token");
			JobGroupVO group = new JobGroupVO();
			group.setAppName("example-executor");
			assertTrue(registry.addExecutor(group).success());
			ExecutorExampleTest.await(() -> !registry.findExecutor("example-executor").getContent().getAddressList().isEmpty());
			client = new EpointJobClient(stub.getBaseUrl(), "token");

			long logId = trigger(GlueTypeEnum.JAVA.name(), "demoJobHandler");
			JobLogVO log = handled(logId);
			assertEquals(HandleCode.EXECUTE_SUCCESS, log.getHandleCode());
			assertTrue(log.getExecutorAddress().endsWith(System.getProperty("job.port") + "/"), log.getExecutorAddress());
			String content = client.executorLogCat(logId, 1).getContent().getLogContent();
			assertTrue(content.contains("demoJobHandler 执行，参数：hello"), content);

			long sleeping = trigger(GlueTypeEnum.SHELL.name(), ExecutorExampleTest.SLEEP_SHELL);
			ExecutorExampleTest.await(() -> client.executorLogCat(sleeping, 1).success());
			assertEquals(200, client.killJob(sleeping).getCode());
			assertEquals(HandleCode.MANUAL_TERMINATION, handled(sleeping).getHandleCode());
		}
		finally {
			context.close();
			stub.stop();
		}
	}
}
