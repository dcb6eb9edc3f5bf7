/*
 * Writes and reads per-run log files. A run's file name, made from the run's date and log id, is
 * bound to the current thread and inherited by threads it starts. log appends timestamped lines to
 * that file, or falls back to the class logger when nothing is bound. readLog serves a file from a
 * given line on and reports the last line number read.
 */
package com.quaralia.job.executor.log;

import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.vo.LogResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务执行日志：每次执行一个文件 &lt;logPath&gt;/&lt;yyyy-MM-dd&gt;/&lt;logId&gt;.log，绑定在执行线程上
 */
public class JobLogger
{
	private static Logger logger = LoggerFactory.getLogger(JobLogger.class);

	private static String logPath;

	/**
	 * Inherited, so a thread started by the job thread (the timeout runner) writes to the same file.
	 */
	private static final InheritableThreadLocal<String> logFileHolder = new InheritableThreadLocal<String>();

	public static void setLogPath(String logPath)
	{
		JobLogger.logPath = logPath;
	}

	public static String makeLogFileName(long logDateTime, long logId)
	{
		File dir = new File(logPath, DateUtil.formatDate(new Date(logDateTime)));
		// mkdirs runs on every call, reads included, so the date directory exists before any
		// write.
		dir.mkdirs();
		return new File(dir, logId + ".log").getPath();
	}

	public static void bind(String logFileName)
	{
		logFileHolder.set(logFileName);
	}

	public static String getLogFileName()
	{
		return logFileHolder.get();
	}

	/**
	 * 追加一行带时间的日志到当前执行的日志文件
	 */
	public static void log(String appendLog)
	{
		String logFileName = logFileHolder.get();
		if (logFileName == null) {
			logger.info(appendLog);
			return;
		}
		String line = DateUtil.formatDateTime(new Date()) + " [" + Thread.currentThread().getName() + "] " + appendLog
				+ "\n";
		// The file is opened in append mode and closed again for each line, so no stream is held
		// between calls; a write failure is only logged.
		try (OutputStream out = new FileOutputStream(logFileName, true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public static void log(Throwable e)
	{
		StringWriter stringWriter = new StringWriter();
		e.printStackTrace(new PrintWriter(stringWriter));
		log(stringWriter.toString());
	}

	/**
	 * 从第fromLineNum行（从1计）起读取日志
	 */
	public static LogResult readLog(String logFileName, int fromLineNum)
	{
		LogResult logResult = new LogResult();
		logResult.setFromLineNum(fromLineNum);
		File logFile = new File(logFileName);
		// A missing file is not an error: the message becomes the content and toLineNum stays
		// unset.
		if (!logFile.exists()) {
			logResult.setLogContent("日志文件不存在：" + logFileName);
			return logResult;
		}
		StringBuilder logContent = new StringBuilder();
		try (LineNumberReader reader = new LineNumberReader(
				new InputStreamReader(new FileInputStream(logFile), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				logResult.setToLineNum(reader.getLineNumber());
				if (reader.getLineNumber() >= fromLineNum) {
					logContent.append(line).append("\n");
				}
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		logResult.setLogContent(logContent.toString());
		return logResult;
	}
}
