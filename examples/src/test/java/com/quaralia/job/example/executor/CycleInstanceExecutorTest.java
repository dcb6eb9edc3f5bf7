package com.quaralia.job.example.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.enums.InstanceStatus;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.vo.CycleJobInfoVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A cycle instance retried through EpointJobClient runs on the example's executor, registered
 * with the scheduler stand-in; its result is called back and its log reads back; a kill ends one.
 */
class CycleInstanceExecutorTest {

	@Test
	void retriedInstanceRunsOnTheExampleExecutor() throws Exception {
		SchedulerStub stub = new SchedulerStub(0, "cycle-token");
		stub.start();
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			System.setProperty("job.port", String.valueOf(socket.getLocalPort()));
		}
		System.setProperty("job.registryAddresses", stub.getBaseUrl() + "/");
		System.setProperty("job.appName", "cycle-executor");
		System.setProperty("job.accessToken", "cycle-token");
		System.setProperty("job.logPath", Files.createTempDirectory("cycle-logs").toString());
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExecutorExample.class);
		try {
			EpointJobClient client = new EpointJobClient(stub.getBaseUrl(), "cycle-token");
			ExecutorExampleTest.await(() -> !stub.getStore().registeredAddresses("cycle-executor").isEmpty());
			CycleJobInfoVO job = new CycleJobInfoVO();
			job.setGroupName("cycle-executor");
			job.setScheduleType("DAY");
			job.setScheduleConf("01:00");
			job.setGlueType("JAVA");
			job.setExecutorHandler("demoJobHandler");
			job.setExecutorRouteStrategy("FIRST");
			job.setExecutorBlockStrategy("SERIAL_EXECUTION");
			job.setExecutorParam("cycle-param");
			String jobGuid = client.addCycleJob(job).getContent();
			assertEquals(1, client.createTestCycleInstance(jobGuid, "test", new Date(), "me").getContent());
			String instance = client.pageCycleInstanceList(0, 10, jobGuid, null, null, null, null, null, null, null,
					null, null).getContent().getData().get(0).getInstanceGuid();

			ReturnT<String> retried = client.retryCycleInstance(instance, false);
			assertEquals(ReturnT.SUCCESS_CODE, retried.getCode(), retried.getMsg());
			ExecutorExampleTest.await(() -> client.findCycleInstance(instance).getContent().getInstanceStatus() == InstanceStatus.SUCCESS
					.getType());
			List<Long> logIds = client.findCycleInstanceLogIds(instance).getContent();
			assertEquals(Long.valueOf(retried.getContent()), logIds.get(0));
			String log = client.cycleInstanceLogCat(logIds.get(0), 1).getContent().getLogContent();
			assertTrue(log.contains("demoJobHandler") && log.contains("cycle-param"), log);
			assertEquals(TriggerCode.JOB_RETRY_REPEAT, client.retryCycleInstance(instance, false).getCode());

			job.setJobGuid(null);
			job.setGlueType("SHELL");
			job.setGlueSource(ExecutorExampleTest.SLEEP_SHELL);
			String sleepingJob = client.addCycleJob(job).getContent();
			client.createTodayCompensateCycleInstance(sleepingJob, "kill", "me");
			String sleeping = client.pageCycleInstanceList(0, 10, sleepingJob, null, null, null, null, null, null, null,
					null, null).getContent().getData().get(0).getInstanceGuid();
			long sleepingLog = Long.parseLong(client.retryCycleInstance(sleeping, true).getContent());
			ExecutorExampleTest.await(() -> client.cycleInstanceLogCat(sleepingLog, 1).success());
			assertEquals(ReturnT.SUCCESS_CODE, client.killCycleInstance(sleeping).getCode());
			ExecutorExampleTest.await(() -> client.findCycleInstance(sleeping).getContent().getInstanceStatus() == InstanceStatus.TERMINATED
					.getType());
		}
		finally {
			context.close();
			stub.stop();
		}
	}
}
