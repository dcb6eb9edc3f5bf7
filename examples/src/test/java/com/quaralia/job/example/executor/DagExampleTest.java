package com.quaralia.job.example.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.enums.DagStatus;
import com.quaralia.job.common.vo.DagEdgeVO;
import com.quaralia.job.common.vo.DagProcessVO;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.DagTaskVO;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A DAG process triggered through EpointJobClient on the scheduler stand-in runs its tasks on the
 * example's executor, started as the example starts it.
 */
class DagExampleTest {

	private SchedulerStub stub;

	private AnnotationConfigApplicationContext context;

	@AfterEach
	void stop() {
		if (context != null) {
			context.close();
		}
		stub.stop();
	}

	@Test
	void aTriggeredProcessRunsItsTasksOnTheExampleExecutorAndTheirLogsReadBack() throws Exception {
		stub = new SchedulerStub(0, "dag-token");
		stub.start();
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			System.setProperty("job.port", String.valueOf(socket.getLocalPort()));
		}
		System.setProperty("job.registryAddresses", stub.getBaseUrl() + "/");
		System.setProperty("job.appName", "dag-executor");
		System.setProperty("job.accessToken", "dag-token");
		System.setProperty("job.logPath", Files.createTempDirectory("dag-logs").toString());
		context = new AnnotationConfigApplicationContext(ExecutorExample.class);
		ExecutorExampleTest.await(() -> !stub.getStore().registeredAddresses("dag-executor").isEmpty());

		EpointJobClient client = new EpointJobClient(stub.getBaseUrl(), "dag-token");
		DagProcessVO process = new DagProcessVO();
		process.setDagName("示例流程");
		String dagGuid = client.addProcess(process).getContent();
		String[] handlers = { "demoJobHandler", "demoMethodJob" };
		String[] tasks = new String[2];
		for (int i = 0; i < 2; i++) {
			DagTaskVO task = new DagTaskVO();
			task.setDagGuid(dagGuid);
			task.setGroupName("dag-executor");
			task.setGlueType("JAVA");
			task.setExecutorHandler(handlers[i]);
			task.setExecutorRouteStrategy("FIRST");
			task.setExecutorParam("p" + i);
			tasks[i] = client.addDagTask(task).getContent();
		}
		DagEdgeVO edge = new DagEdgeVO();
		edge.setDagGuid(dagGuid);
		edge.setStartTaskGuid(tasks[0]);
		edge.setEndTaskGuid(tasks[1]);
		assertEquals(200, client.addDagEdge(edge).getCode());

		String instanceGuid = client.triggerDagProcess(dagGuid, "runParam").getContent();
		ExecutorExampleTest.await(() -> client.findDagProcessInstance(instanceGuid).getContent().getStatus() == DagStatus.SUCCESS.getStatus());
		for (int i = 0; i < 2; i++) {
			DagTaskInstanceVO task = client.findDagTaskInstances(tasks[i], instanceGuid).getContent().get(0);
			assertEquals(200, task.getTriggerCode(), task.getTriggerMsg());
			assertEquals(200, task.getHandleCode());
			String log = client.executorTaskCat(task.getDagTaskInstanceGuid(), 1).getContent().getLogContent();
			assertTrue(log.contains(handlers[i] + " 执行，参数：p" + i), log);
		}
	}
}
