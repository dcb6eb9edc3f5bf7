/*
 * main copies each name=value argument into a "job." system property and then builds the Spring
 * context. The jobExecutor bean reads those properties through setting. Without a setting, the IP
 * is loopback, the port 9999, the app name "example-executor" and the log folder a directory under
 * the temp dir; the registry address and token stay null.
 */
package com.quaralia.job.example.executor;

import com.quaralia.job.executor.conf.JobExecutor;
import com.quaralia.job.executor.handler.scan.DefaultJobHandlerScannerConfiguration;

import java.io.File;
import java.net.InetAddress;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 示例程序：宿主应用的一方。一个Spring上下文，导入JobHandler扫描配置，按设置定义执行器，
 * 并带上应用自己的任务代码（DemoJobHandler、DemoJobMethods、InterceptListener）。
 * 设置取自系统属性 job.&lt;名称&gt;，或命令行参数 &lt;名称&gt;=&lt;值&gt;：registryAddresses、ip、port、appName、accessToken、logPath。
 */
@Configuration
@Import(DefaultJobHandlerScannerConfiguration.class)
public class ExecutorExample {

	@Bean
	public JobExecutor jobExecutor() {
		JobExecutor jobExecutor = new JobExecutor();
		jobExecutor.setRegistryAddresses(setting("registryAddresses", null));
		jobExecutor.setIp(setting("ip", InetAddress.getLoopbackAddress().getHostAddress()));
		// A port setting that is not a number throws NumberFormatException while the bean is being
		// created.
		jobExecutor.setPort(Integer.parseInt(setting("port", "9999")));
		jobExecutor.setAppName(setting("appName", "example-executor"));
		jobExecutor.setAccessToken(setting("accessToken", null));
		jobExecutor.setLogPath(setting("logPath", new File(System.getProperty("java.io.tmpdir"), "epoint-job-logs").getPath()));
		return jobExecutor;
	}

	@Bean
	public DemoJobMethods demoJobMethods() {
		return new DemoJobMethods();
	}

	@Bean
	public InterceptListener interceptListener() {
		return new InterceptListener();
	}

	private static String setting(String name, String defaultValue) {
		return System.getProperty("job." + name, defaultValue);
	}

	public static void main(String[] args) throws InterruptedException {
		for (String arg : args) {
			// i > 0 skips arguments with no '=' or an empty name, and only the first '=' splits,
			// so "logPath=a=b" sets logPath to "a=b".
			int i = arg.indexOf('=');
			if (i > 0) {
				// Arguments override -Djob.* properties with the same name, because they are set
				// later.
				System.setProperty("job." + arg.substring(0, i), arg.substring(i + 1));
			}
		}
		// The properties must be set before this line, because the jobExecutor bean reads them
		// while the context is built.
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExecutorExample.class);
		// Ctrl+C closes the context, which stops the executor and deregisters it.
		context.registerShutdownHook();
		// Joining the current thread blocks forever, keeping the executor running until the
		// process is stopped.
		Thread.currentThread().join();
	}
}
