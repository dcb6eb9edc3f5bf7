package com.quaralia.job.example.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.enums.InstanceStatus;
import com.quaralia.job.common.enums.TriggerCode;
import com.quaralia.job.common.vo.CycleJobInfoVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A cycle instance retried through EpointJobClient runs on the example's executor, registered
 * with the scheduler stand-in; its result is called back and its log reads back; a kill ends one.
 */
class CycleInstanceExecutorTest {

	@Test
	void retriedInstanceRunsOnTheExampleExecutor() throws Exception {
		try (StandInWithExecutor standIn = new StandInWithExecutor("cycle-executor", "cycle-token")) {
			SchedulerStub stub = standIn.stub;
			EpointJobClient client = new EpointJobClient(stub.getBaseUrl(), "cycle-token");
			CycleJobInfoVO job = new CycleJobInfoVO();
			job.setGroupName("cycle-executor");
			job.setScheduleType("DAY");
			job.setScheduleConf("01:00");
			job.setGlueType("JAVA");
			job.setExecutorHandler("demoJobHandler");
			job.setExecutorRouteStrategy("FIRST");
			job.setExecutorBlockStrategy("SERIAL_EXECUTION");
			job.setExecutorParam("cycle-param");
			// The content of addCycleJob is the new job's guid, used by every later call.
			String jobGuid = client.addCycleJob(job).getContent();
			// The answer's content is the count of instances created: exactly one.
			assertEquals(1, client.createTestCycleInstance(jobGuid, "test", new Date(), "me").getContent());
			// Page 0 of size 10, filtered by this job's guid; the only row is the instance just
			// created.
			String instance = client.pageCycleInstanceList(0, 10, jobGuid, null, null, null, null, null, null, null,
					null, null).getContent().getData().get(0).getInstanceGuid();

			// The content of a retry is the new run's log id, as a string.
			ReturnT<String> retried = client.retryCycleInstance(instance, false);
			assertEquals(ReturnT.SUCCESS_CODE, retried.getCode(), retried.getMsg());
			// The run happens on the executor after the retry returns, so the status is polled (20
			// s at most) rather than read once.
			StandInWithExecutor.await(() -> client.findCycleInstance(instance).getContent().getInstanceStatus() == InstanceStatus.SUCCESS
					.getType());
			List<Long> logIds = client.findCycleInstanceLogIds(instance).getContent();
			// The log id returned by the retry must be the first one listed for the instance.
			assertEquals(Long.valueOf(retried.getContent()), logIds.get(0));
			String log = client.cycleInstanceLogCat(logIds.get(0), 1).getContent().getLogContent();
			// The demo handler writes its own name and the parameter into the log, so both must
			// appear.
			assertTrue(log.contains("demoJobHandler") && log.contains("cycle-param"), log);
			assertTrue(client.cycleInstanceLogCat(logIds.get(0), 1).getContent().isEnd());
			// Retrying an instance that has already succeeded is refused with JOB_RETRY_REPEAT.
			assertEquals(TriggerCode.JOB_RETRY_REPEAT, client.retryCycleInstance(instance, false).getCode());

			// Clearing the guid lets the same VO be added again as a second job.
			job.setJobGuid(null);
			job.setGlueType("SHELL");
			// The 30 second sleep keeps the run alive long enough to kill it.
			job.setGlueSource(ExecutorExampleTest.SLEEP_SHELL);
			String sleepingJob = client.addCycleJob(job).getContent();
			client.createTodayCompensateCycleInstance(sleepingJob, "kill", "me");
			String sleeping = client.pageCycleInstanceList(0, 10, sleepingJob, null, null, null, null, null, null, null,
					null, null).getContent().getData().get(0).getInstanceGuid();
			long sleepingLog = Long.parseLong(client.retryCycleInstance(sleeping, true).getContent());
			// Readable log means the run has reached the executor; killing before that point would
			// have nothing to end.
			StandInWithExecutor.await(() -> client.cycleInstanceLogCat(sleepingLog, 1).success());
			assertEquals(ReturnT.SUCCESS_CODE, client.killCycleInstance(sleeping).getCode());
			// The kill is reported back asynchronously, so the TERMINATED status is polled.
			StandInWithExecutor.await(() -> client.findCycleInstance(sleeping).getContent().getInstanceStatus() == InstanceStatus.TERMINATED
					.getType());
		}
	}
}
