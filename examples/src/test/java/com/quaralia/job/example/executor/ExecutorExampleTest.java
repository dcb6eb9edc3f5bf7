package com.quaralia.job.example.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.quaralia.job.common.enums.GlueTypeEnum;
import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.ReturnT;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the example's context and speaks to its executor over HTTP as the scheduler does; the
 * scheduler's /api/* calls are answered here by a small JDK HttpServer.
 */
class ExecutorExampleTest {

	static final String TOKEN = "test-token";
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	static final String SLEEP_SHELL = "exec sleep 30";
	static final Map<String, List<String>> received = new ConcurrentHashMap<>();
	static final Map<Long, HandleCallbackParam> callbacks = new ConcurrentHashMap<>();
	static final AtomicInteger ids = new AtomicInteger();
	static HttpServer scheduler;
	static AnnotationConfigApplicationContext context;
	static String executor;

	@BeforeAll
	static void start() throws Exception {
		scheduler = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		String base = "http://" + HOST + ":" + scheduler.getAddress().getPort();
		scheduler.createContext("/api/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = read(exchange.getRequestBody());
			received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
			String answer = "{\"code\":200}";
			if (path.equals("/api/findScheduler")) {
				answer = "{\"code\":200,\"content\":{\"registryList\":[\"" + base + "/\"]}}";
			}
			if (path.equals("/api/callback")) {
				for (HandleCallbackParam callback : JacksonUtil.readValue(body, new TypeReference<List<HandleCallbackParam>>() {
				})) {
					callbacks.put(callback.getLogId(), callback);
				}
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		scheduler.start();
		int port;
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		System.setProperty("job.registryAddresses", base + "/");
		System.setProperty("job.port", String.valueOf(port));
		System.setProperty("job.appName", "test-executor");
		System.setProperty("job.accessToken", TOKEN);
		System.setProperty("job.logPath", Files.createTempDirectory("job-logs").toString());
		context = new AnnotationConfigApplicationContext(ExecutorExample.class);
		executor = "http://" + HOST + ":" + port + "/";
		await(() -> post("beat", null, TOKEN).success());
	}

	@AfterAll
	static void stop() {
		context.close();
		scheduler.stop(0);
		assertTrue(received.get("/api/registryRemove").get(0).contains(executor));
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "not reached in time");
			Thread.sleep(50);
		}
	}

	static ReturnT<String> post(String path, Object body, String token) {
		return RemotingUtil.doPostReturnT(String.class, executor + path, token, JacksonUtil.writeValueAsString(body), 3, 7);
	}

	static TriggerParam trigger(GlueTypeEnum glueType, String handlerOrSource, String param) {
		TriggerParam triggerParam = new TriggerParam();
		triggerParam.setJobId(ids.incrementAndGet());
		triggerParam.setGlueType(glueType.name());
		if (glueType == GlueTypeEnum.JAVA) {
			triggerParam.setExecutorHandler(handlerOrSource);
		} else {
			triggerParam.setGlueSource(handlerOrSource);
		}
		triggerParam.setExecutorParams(param);
		triggerParam.setSchedulerName("test-scheduler");
		return again(triggerParam, null);
	}

	/** The same job triggered anew: a new logId, with the given block strategy. */
	static TriggerParam again(TriggerParam triggerParam, String blockStrategy) {
		triggerParam.setLogId(ids.incrementAndGet());
		triggerParam.setLogDateTime(System.currentTimeMillis());
		triggerParam.setExecutorBlockStrategy(blockStrategy);
		return triggerParam;
	}

	/** Runs the trigger, expecting it accepted, and answers the handle code called back. */
	static int runToEnd(TriggerParam triggerParam) throws InterruptedException {
		assertEquals(200, post("run", triggerParam, TOKEN).getCode());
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
		body.put("fromLineNum", fromLineNum);
		return RemotingUtil.doPostReturnT(LogResult.class, executor + "log", TOKEN, JacksonUtil.writeValueAsString(body), 3, 7)
				.getContent();
	}

	static boolean busy(TriggerParam triggerParam) {
		return !post("idleBeat", Collections.singletonMap("jobId", triggerParam.getJobId()), TOKEN).success();
	}

	@Test
	void registersItsAddressWithLoadFiguresAndItsHandlerNames() throws InterruptedException {
		await(() -> received.containsKey("/api/registry") && received.containsKey("/api/batchRegistry"));
		String registry = received.get("/api/registry").get(0);
		assertTrue(registry.contains(executor) && registry.contains("totalMemory"), registry);
		String handlers = received.get("/api/batchRegistry").get(0);
		assertTrue(handlers.contains("demoJobHandler") && handlers.contains("demoMethodJob") && handlers.contains("demoQuartzJob"), handlers);
	}

	@Test
	void beanMethodAndQuartzHandlersCallBack200AndTheirLogReadsBack() throws InterruptedException {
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

	@Test
	void groovyAndScriptGlueRun() throws InterruptedException {
		TriggerParam groovy = trigger(GlueTypeEnum.GROOVY, GlueTypeEnum.GROOVYCODE, null);
		assertEquals(200, runToEnd(groovy));
		assertTrue(log(groovy, 1).getLogContent().contains("Hello World."));

		TriggerParam shell = trigger(GlueTypeEnum.SHELL, GlueTypeEnum.SHELLCODE, "x");
		shell.setBroadcastIndex(1);
		shell.setBroadcastTotal(3);
		assertEquals(200, runToEnd(shell));
		String content = log(shell, 1).getLogContent();
		assertTrue(content.contains("任务参数：x") && content.contains("分片序号 = 1") && content.contains("分片总数 = 3"), content);

		assertEquals(500, runToEnd(trigger(GlueTypeEnum.SHELL, "exit 3", null)));
	}

	@Test
	void anExceptionGives503WithItsStackInTheLog() throws InterruptedException {
		TriggerParam groovy = trigger(GlueTypeEnum.GROOVY, GlueTypeEnum.GROOVYCODE.replace("return ReturnT.SUCCESS;",
				"throw new IllegalStateException(\"boom\");"), null);
		assertEquals(503, runToEnd(groovy));
		assertTrue(log(groovy, 1).getLogContent().contains("java.lang.IllegalStateException: boom\n\tat "));
	}

	@Test
	void killEndsALongScriptWith501() throws InterruptedException {
		TriggerParam shell = trigger(GlueTypeEnum.SHELL, SLEEP_SHELL, null);
		assertEquals(200, post("run", shell, TOKEN).getCode());
		await(() -> busy(shell));
		assertEquals(200, post("kill", Collections.singletonMap("jobId", shell.getJobId()), TOKEN).getCode());
		assertEquals(501, callback(shell.getLogId()));
	}

	@Test
	void aTimeoutGives502() throws InterruptedException {
		TriggerParam groovy = trigger(GlueTypeEnum.GROOVY, GlueTypeEnum.GROOVYCODE.replace("return", "Thread.sleep(30000); return"), null);
		groovy.setExecutorTimeout(1);
		assertEquals(502, runToEnd(groovy));
	}

	@Test
	void whileBusyIdleBeatFailsDiscardLaterAnswers402AndCoverEarlyEndsTheEarlierRunWith505() throws InterruptedException {
		TriggerParam shell = trigger(GlueTypeEnum.SHELL, SLEEP_SHELL, null);
		assertFalse(busy(shell));
		assertEquals(200, post("run", shell, TOKEN).getCode());
		long first = shell.getLogId();
		await(() -> busy(shell));
		assertEquals(402, post("run", again(shell, "DISCARD_LATER"), TOKEN).getCode());
		assertEquals(200, post("run", again(shell, "COVER_EARLY"), TOKEN).getCode());
		assertEquals(505, callback(first));
		post("kill", Collections.singletonMap("jobId", shell.getJobId()), TOKEN);
		assertEquals(501, callback(shell.getLogId()));
	}

	@Test
	void aListenerVetoGives507() throws InterruptedException {
		assertEquals(507, runToEnd(trigger(GlueTypeEnum.JAVA, "demoJobHandler", "intercept")));
	}

	@Test
	void anUnknownHandlerAnswers410() {
		assertEquals(410, post("run", trigger(GlueTypeEnum.JAVA, "noSuchHandler", null), TOKEN).getCode());
	}

	@Test
	void aWrongTokenIsRefused() {
		ReturnT<String> refused = post("run", trigger(GlueTypeEnum.JAVA, "demoJobHandler", null), "wrong-token");
		assertEquals(500, refused.getCode());
		assertEquals("访问令牌错误", refused.getMsg());
	}
}
