package com.quaralia.job.example.executor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.stub.scheduler.SchedulerStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The scheduler stand-in on a free port and, registered with it under the app name given, the
 * example's executor started as the example starts it (its settings as system properties).
 */
public final class StandInWithExecutor implements AutoCloseable {

	public final SchedulerStub stub;

	public final AnnotationConfigApplicationContext context;

	public StandInWithExecutor(String appName, String token) throws Exception {
		stub = new SchedulerStub(0, token);
		stub.start();
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			System.setProperty("job.port", String.valueOf(socket.getLocalPort()));
		}
		System.setProperty("job.registryAddresses", stub.getBaseUrl() + "/");
		System.setProperty("job.appName", appName);
		System.setProperty("job.accessToken", token);
		System.setProperty("job.logPath", Files.createTempDirectory(appName + "-logs").toString());
		context = new AnnotationConfigApplicationContext(ExecutorExample.class);
		await(() -> stub.getStore().handlers(appName).contains("demoJobHandler")
				&& !stub.getStore().registeredAddresses(appName).isEmpty());
	}

	/**
	 * Waits, 20 seconds at most, for the condition to hold.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "not reached in time");
			Thread.sleep(50);
		}
	}

	@Override
	public void close() {
		context.close();
		stub.stop();
	}
}
