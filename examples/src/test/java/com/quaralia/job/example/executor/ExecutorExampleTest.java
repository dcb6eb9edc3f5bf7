package com.quaralia.job.example.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.quaralia.job.example.executor.StandInWithExecutor.await;

import com.quaralia.job.common.enums.GlueTypeEnum;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.conf.JobExecutor;
import com.quaralia.job.executor.handler.impl.QuartzJobHandler;
import com.quaralia.job.stub.scheduler.StubStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;

/**
 * Starts the example's executor registered with the scheduler stand-in and speaks to it over HTTP
 * as the scheduler does; the results it calls back are collected from the stand-in.
 */
class ExecutorExampleTest {

	/**
	 * The access token the executor is started with; posts that carry another token are refused.
	 */
	static final String TOKEN = "test-token";
	/**
	 * exec makes sleep take over the shell's process for 30 seconds, long enough for a test to act
	 * while the job is busy.
	 */
	static final String SLEEP_SHELL = "exec sleep 30";
	/**
	 * Callbacks arrive on the stub's threads while tests read the map, hence a concurrent map.
	 */
	static final Map<Long, HandleCallbackParam> callbacks = new ConcurrentHashMap<>();
	/**
	 * One counter serves both job ids and log ids: trigger takes jobId 1 and logId 2, and a
	 * following again takes logId 3.
	 */
	static final AtomicInteger ids = new AtomicInteger();
	static StandInWithExecutor standIn;
	static StubStore store;
	static String executor;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandInWithExecutor("test-executor", TOKEN);
		store = standIn.stub.getStore();
		// Registered before any test runs, so no callback is missed.
		store.callbackListeners.add(callback -> callbacks.put(callback.getLogId(), callback));
		// The registered address ends with "/", so endpoint names such as "run" are appended to it
		// directly.
		executor = store.registeredAddresses("test-executor").get(0);
	}

	/** Stopping the executor: a run that ends a moment after its interrupt is still called back. */
	@AfterAll
	static void stop() throws InterruptedException {
		// The groovy source sleeps 30 s and, when interrupted, sleeps 500 ms more, so the run ends
		// a moment after the executor stops it.
		TriggerParam slow = trigger(GlueTypeEnum.GROOVY, GlueTypeEnum.GROOVYCODE.replace("return",
				"try { Thread.sleep(30000) } catch (InterruptedException e) { Thread.sleep(500) }; return"), null);
		assertEquals(200, post("run", slow, TOKEN).getCode());
		// Waiting until the job is busy ensures the run is in progress when the executor shuts
		// down.
		await(() -> busy(slow));
		// Only the executor is closed here; the stub stays up to see it deregister and to receive
		// the late callback.
		standIn.context.close();
		assertTrue(store.registeredAddresses("test-executor").isEmpty());
		// The callback after the interrupt carries 500.
		assertEquals(500, callback(slow.getLogId()));
		// Closes the executor context again and then stops the stub.
		standIn.close();
	}

	static ReturnT<String> post(String path, Object body, String token) {
		return RemotingUtil.doPostReturnT(String.class, executor + path, token, JacksonUtil.writeValueAsString(body), 3, 7);
	}

	static TriggerParam trigger(GlueTypeEnum glueType, String handlerOrSource, String param) {
		TriggerParam triggerParam = new TriggerParam();
		triggerParam.setJobId(ids.incrementAndGet());
		triggerParam.setGlueType(glueType.name());
		// A JAVA trigger names a registered handler; every other glue type carries the script
		// source.
		if (glueType == GlueTypeEnum.JAVA) {
			triggerParam.setExecutorHandler(handlerOrSource);
		} else {
			triggerParam.setGlueSource(handlerOrSource);
		}
		triggerParam.setExecutorParams(param);
		triggerParam.setSchedulerName(store.schedulerName());
		return again(triggerParam, null);
	}

	/** The same job triggered anew: a new logId, with the given block strategy. */
	static TriggerParam again(TriggerParam triggerParam, String blockStrategy) {
		// A new log id keys this run's callback and log apart from any earlier run of the same
		// job.
		triggerParam.setLogId(ids.incrementAndGet());
		// The log date time is later sent with log reads for this run.
		triggerParam.setLogDateTime(System.currentTimeMillis());
		triggerParam.setExecutorBlockStrategy(blockStrategy);
		return triggerParam;
	}

	/** Runs the trigger, expecting it accepted, and answers the handle code called back. */
	static int runToEnd(TriggerParam triggerParam) throws InterruptedException {
		assertEquals(200, post("run", triggerParam, TOKEN).getCode());
		// Blocks, 20 seconds at most, until the stub has received this run's callback.
		return callback(triggerParam.getLogId());
	}

	static int callback(long logId) throws InterruptedException {
		await(() -> callbacks.containsKey(logId));
		return callbacks.get(logId).getHandleCode();
	}

	static LogResult log(TriggerParam triggerParam, int fromLineNum) {
		Map<String, Object> body = new HashMap<>();
		body.put("logDateTim", triggerParam.getLogDateTime());
		body.put("logId", triggerParam.getLogId());
		// fromLineNum is 1-based: 1 reads the whole log, 2 skips its first line.
		body.put("fromLineNum", fromLineNum);
		return RemotingUtil.doPostReturnT(LogResult.class, executor + "log", TOKEN, JacksonUtil.writeValueAsString(body), 3, 7)
				.getContent();
	}

	static boolean busy(TriggerParam triggerParam) {
		// idleBeat succeeds only while the job is idle, so a failed answer means a run of that job
		// is in progress.
		return !post("idleBeat", Collections.singletonMap("jobId", triggerParam.getJobId()), TOKEN).success();
	}

	@Test
	void registersItsAddressWithLoadFiguresAndItsHandlerNames() {
		// Registration carries load figures, such as total memory, per executor address.
		assertTrue(store.executors.get("test-executor").get(executor).getTotalMemory() > 0);
		assertTrue(store.handlers("test-executor").containsAll(Arrays.asList("demoJobHandler", "demoMethodJob", "demoQuartzJob")),
				store.handlers("test-executor").toString());
	}

	@Test
	void beanMethodAndQuartzHandlersCallBack200AndTheirLogReadsBack() throws InterruptedException {
		// One handler of each style: bean, method and Quartz.
		for (String handler : new String[] { "demoJobHandler", "demoMethodJob", "demoQuartzJob" }) {
			TriggerParam triggerParam = trigger(GlueTypeEnum.JAVA, handler, "p1");
			assertEquals(200, runToEnd(triggerParam), handler);
			LogResult log = log(triggerParam, 1);
			assertTrue(log.getLogContent().contains(handler + " 执行，参数：p1"), log.getLogContent());
			LogResult fromSecondLine = log(triggerParam, 2);
			assertEquals(log.getToLineNum(), fromSecondLine.getToLineNum());
			assertFalse(fromSecondLine.getLogContent().contains("任务开始执行"), fromSecondLine.getLogContent());
		}
	}

	/** A Quartz-style job that reports its failure through the context's ReturnT. */
	public static class FailingQuartzJob {
		/**
		 * The context's "ReturnT" entry holds the run's result; setting its code to 500 is how
		 * this job reports failure without throwing.
		 */
		@SuppressWarnings("unchecked")
		public void run(JobExecutionContext context) {
			((ReturnT<String>) context.get("ReturnT")).setCode(500);
		}
	}

	@Test
	void aQuartzJobsFailureIsItsOwnAndLeavesLaterAnswersAt200() throws Exception {
		// Registering through JobExecutor's static registry makes the handler available to the
		// running executor without a restart.
		JobExecutor.registJobHandler("failingQuartzJob",
				new QuartzJobHandler(new FailingQuartzJob(), FailingQuartzJob.class.getMethod("run", JobExecutionContext.class)));
		assertEquals(500, runToEnd(trigger(GlueTypeEnum.JAVA, "failingQuartzJob", null)));
		// A later run of another handler still answers 200, so the 500 stayed with the failed run.
		assertEquals(200, runToEnd(trigger(GlueTypeEnum.JAVA, "demoMethodJob", null)));
		assertEquals(200, post("beat", null, TOKEN).getCode());
	}

	@Test
	void groovyAndScriptGlueRun() throws InterruptedException {
		TriggerParam groovy = trigger(GlueTypeEnum.GROOVY, GlueTypeEnum.GROOVYCODE, null);
		assertEquals(200, runToEnd(groovy));
		assertTrue(log(groovy, 1).getLogContent().contains("Hello World."));

		TriggerParam shell = trigger(GlueTypeEnum.SHELL, GlueTypeEnum.SHELLCODE, "x");
		// Broadcast index 1 of 3 reaches the script and is echoed in its log as 分片序号 and 分片总数.
		shell.setBroadcastIndex(1);
		shell.setBroadcastTotal(3);
		assertEquals(200, runToEnd(shell));
		String content = log(shell, 1).getLogContent();
		assertTrue(content.contains("任务参数：x") && content.contains("分片序号 = 1") && content.contains("分片总数 = 3"), content);

		// A script that exits with a nonzero status is called back as 500.
		assertEquals(500, runToEnd(trigger(GlueTypeEnum.SHELL, "exit 3", null)));
	}

	@Test
	void anExceptionGives503WithItsStackInTheLog() throws InterruptedException {
		TriggerParam groovy = trigger(GlueTypeEnum.GROOVY, GlueTypeEnum.GROOVYCODE.replace("return ReturnT.SUCCESS;",
				"throw new IllegalStateException(\"boom\");"), null);
		assertEquals(503, runToEnd(groovy));
		// The log holds the exception's stack trace, starting with its first frame.
		assertTrue(log(groovy, 1).getLogContent().contains("java.lang.IllegalStateException: boom\n\tat "));
	}

	@Test
	void killEndsALongScriptWith501() throws InterruptedException {
		TriggerParam shell = trigger(GlueTypeEnum.SHELL, SLEEP_SHELL, null);
		assertEquals(200, post("run", shell, TOKEN).getCode());
		// Waiting until the job is busy ensures the kill lands on a running script.
		await(() -> busy(shell));
		assertEquals(200, post("kill", Collections.singletonMap("jobId", shell.getJobId()), TOKEN).getCode());
		assertEquals(501, callback(shell.getLogId()));
	}

	@Test
	void aTimeoutGives502() throws InterruptedException {
		TriggerParam groovy = trigger(GlueTypeEnum.GROOVY, GlueTypeEnum.GROOVYCODE.replace("return", "Thread.sleep(30000); return"), null);
		// A timeout of 1 against a 30 second sleep ends the run as timed out.
		groovy.setExecutorTimeout(1);
		assertEquals(502, runToEnd(groovy));
	}

	@Test
	void whileBusyIdleBeatFailsDiscardLaterAnswers402AndCoverEarlyEndsTheEarlierRunWith505() throws InterruptedException {
		TriggerParam shell = trigger(GlueTypeEnum.SHELL, SLEEP_SHELL, null);
		// Idle before the run, so the later busy answer comes from this run.
		assertFalse(busy(shell));
		assertEquals(200, post("run", shell, TOKEN).getCode());
		long first = shell.getLogId();
		await(() -> busy(shell));
		// While the job is busy, DISCARD_LATER refuses the new trigger at once with 402.
		assertEquals(402, post("run", again(shell, "DISCARD_LATER"), TOKEN).getCode());
		// COVER_EARLY accepts the new trigger and ends the earlier run, whose callback then
		// carries 505.
		assertEquals(200, post("run", again(shell, "COVER_EARLY"), TOKEN).getCode());
		assertEquals(505, callback(first));
		// shell now holds the covering run's log id, so the kill's 501 is read for that run.
		post("kill", Collections.singletonMap("jobId", shell.getJobId()), TOKEN);
		assertEquals(501, callback(shell.getLogId()));
	}

	@Test
	void aListenerVetoGives507() throws InterruptedException {
		// The parameter "intercept" makes a listener veto the run, called back as 507.
		assertEquals(507, runToEnd(trigger(GlueTypeEnum.JAVA, "demoJobHandler", "intercept")));
	}

	@Test
	void anUnknownHandlerAnswers410() {
		// An unknown handler is refused in the answer to run itself, with no callback to wait for.
		assertEquals(410, post("run", trigger(GlueTypeEnum.JAVA, "noSuchHandler", null), TOKEN).getCode());
	}

	@Test
	void aWrongTokenIsRefused() {
		ReturnT<String> refused = post("run", trigger(GlueTypeEnum.JAVA, "demoJobHandler", null), "wrong-token");
		assertEquals(500, refused.getCode());
		assertEquals("访问令牌错误", refused.getMsg());
	}
}
