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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A DAG process triggered through EpointJobClient on the scheduler stand-in runs its tasks on the
 * example's executor, started as the example starts it.
 */
class DagExampleTest {

	private StandInWithExecutor standIn;

	@AfterEach
	void stop() {
		standIn.close();
	}

	@Test
	void aTriggeredProcessRunsItsTasksOnTheExampleExecutorAndTheirLogsReadBack() throws Exception {
		standIn = new StandInWithExecutor("dag-executor", "dag-token");
		SchedulerStub stub = standIn.stub;

		EpointJobClient client = new EpointJobClient(stub.getBaseUrl(), "dag-token");
		DagProcessVO process = new DagProcessVO();
		process.setDagName("示例流程");
		String dagGuid = client.addProcess(process).getContent();
		// Index i pairs each handler with task i and parameter "p" + i; for example, task 1 runs
		// demoMethodJob with p1.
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
		// The edge makes task 0 run before task 1.
		edge.setStartTaskGuid(tasks[0]);
		edge.setEndTaskGuid(tasks[1]);
		assertEquals(200, client.addDagEdge(edge).getCode());

		// The content is the process instance guid, which scopes the task instances looked up
		// below.
		String instanceGuid = client.triggerDagProcess(dagGuid, "runParam").getContent();
		StandInWithExecutor.await(() -> client.findDagProcessInstance(instanceGuid).getContent().getStatus() == DagStatus.SUCCESS.getStatus());
		for (int i = 0; i < 2; i++) {
			// First task instance of task i within this process instance.
			DagTaskInstanceVO task = client.findDagTaskInstances(tasks[i], instanceGuid).getContent().get(0);
			assertEquals(200, task.getTriggerCode(), task.getTriggerMsg());
			assertEquals(200, task.getHandleCode());
			String log = client.executorTaskCat(task.getDagTaskInstanceGuid(), 1).getContent().getLogContent();
			// The log line is the handler name, " 执行，参数：" and the parameter; for i = 1 it reads
			// "demoMethodJob 执行，参数：p1".
			assertTrue(log.contains(handlers[i] + " 执行，参数：p" + i), log);
			assertTrue(client.executorTaskCat(task.getDagTaskInstanceGuid(), 1).getContent().isEnd());
		}
	}
}
