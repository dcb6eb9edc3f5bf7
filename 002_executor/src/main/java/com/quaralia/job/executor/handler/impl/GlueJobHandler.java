/*
 * Runs a GLUE job whose source comes with the trigger. GROOVY source is compiled once, at
 * construction, into an IJobHandler that execute, init and destroy delegate to. Other types write
 * the source to a temporary file on each run and start it as a child process with the type's
 * command, appending its merged output to the run's bound log file. sameGlue lets the caller keep
 * an existing handler while type and source are unchanged.
 */
package com.quaralia.job.executor.handler.impl;

import com.quaralia.job.common.enums.GlueTypeEnum;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.JobContextInfo;
import com.quaralia.job.executor.log.JobLogger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

import groovy.lang.GroovyClassLoader;

/**
 * GLUE 任务：Groovy源码编译为IJobHandler执行；Shell、Python脚本写入文件后以子进程执行，输出写入执行日志
 */
public class GlueJobHandler extends IJobHandler {

	private final GlueTypeEnum glueType;
	private final String glueSource;
	/**
	 * Set for GROOVY only; scripts run as a process instead.
	 */
	private final IJobHandler groovyJobHandler;

	public GlueJobHandler(GlueTypeEnum glueType, String glueSource) throws Exception {
		this.glueType = glueType;
		this.glueSource = glueSource;
		// Compile errors, or a class that is not an IJobHandler, surface here from the
		// constructor.
		this.groovyJobHandler = glueType == GlueTypeEnum.GROOVY ? loadGroovyJobHandler(glueSource) : null;
	}

	private static IJobHandler loadGroovyJobHandler(String glueSource) throws Exception {
		try (GroovyClassLoader groovyClassLoader = new GroovyClassLoader(GlueJobHandler.class.getClassLoader())) {
			Object instance = groovyClassLoader.parseClass(glueSource).newInstance();
			if (!(instance instanceof IJobHandler)) {
				throw new IllegalArgumentException("Groovy源码中的类[" + instance.getClass() + "]未继承IJobHandler");
			}
			return (IJobHandler) instance;
		}
	}

	public boolean sameGlue(GlueTypeEnum glueType, String glueSource) {
		return this.glueType == glueType && Objects.equals(this.glueSource, glueSource);
	}

	@Override
	public ReturnT<String> execute(JobContextInfo jobContextInfo) throws Exception {
		if (groovyJobHandler != null) {
			return groovyJobHandler.execute(jobContextInfo);
		}
		File scriptFile = File.createTempFile("epoint-job-glue", glueType.getSuffix());
		try {
			Files.write(scriptFile.toPath(), glueSource.getBytes(StandardCharsets.UTF_8));
			// Arguments in the order the templates print them: parameter, shard index, shard total.
			ProcessBuilder processBuilder = new ProcessBuilder(glueType.getCmd(), scriptFile.getPath(),
					jobContextInfo.getExecutorParam() == null ? "" : jobContextInfo.getExecutorParam(),
					String.valueOf(jobContextInfo.getBroadcastIndex()),
					String.valueOf(jobContextInfo.getBroadcastTotal()));
			processBuilder.redirectErrorStream(true);
			processBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(JobLogger.getLogFileName())));
			Process process = processBuilder.start();
			try {
				int exitValue = process.waitFor();
				// Only exit code 0 counts as success; for example, exit 2 returns a failure naming
				// code 2.
				return exitValue == 0 ? IJobHandler.SUCCESS : ReturnT.returnFail("脚本执行失败，退出码：" + exitValue);
			}
			finally {
				// A kill or a timeout interrupts the wait above; the process must not outlive the run.
				process.destroyForcibly();
			}
		}
		finally {
			// Runs after the inner finally, so the file is deleted only once the process has been
			// destroyed.
			scriptFile.delete();
		}
	}

	@Override
	public void init() throws InvocationTargetException, IllegalAccessException {
		// init and destroy do nothing for script types.
		if (groovyJobHandler != null) {
			groovyJobHandler.init();
		}
	}

	@Override
	public void destroy() throws InvocationTargetException, IllegalAccessException {
		if (groovyJobHandler != null) {
			groovyJobHandler.destroy();
		}
	}

}
