/*
 * Boots the executor inside a Spring context. Once all singletons exist,
 * afterSingletonsInstantiated sets the log path, builds the registry client, collects job handlers
 * from annotated beans and methods, gathers listener beans, starts the callback thread, reports
 * the start to the registry, opens the executor server and lastly starts the handler registry
 * thread. Handlers, job threads, listeners, the registry client and the load limits live in static
 * fields, which other executor classes reach through the static methods here. destroy stops the
 * server, ends the job threads and waits for them before stopping the callback thread.
 */
package com.quaralia.job.executor.conf;

import com.quaralia.job.common.enums.HandleCode;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.JobContextInfo;
import com.quaralia.job.executor.handler.JobExecuteListener;
import com.quaralia.job.executor.handler.annotation.JobHandler;
import com.quaralia.job.executor.handler.annotation.JobMethod;
import com.quaralia.job.executor.handler.impl.MethodJobHandler;
import com.quaralia.job.executor.handler.impl.QuartzJobHandler;
import com.quaralia.job.executor.log.JobLogger;
import com.quaralia.job.executor.rpc.ExecutorServer;
import com.quaralia.job.executor.rpc.JobCallBackBizClient;
import com.quaralia.job.executor.thread.JobHandlerRegistryThread;
import com.quaralia.job.executor.thread.JobThread;
import com.quaralia.job.executor.thread.TriggerCallbackThread;
import com.quaralia.job.registry.client.RegistryClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.MethodIntrospector;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 执行器：作为Spring bean启动，收集JobHandler，启动回调线程、执行器服务与注册线程
 */
public class JobExecutor implements ApplicationContextAware, SmartInitializingSingleton, DisposableBean
{
	private static final Logger logger = LoggerFactory.getLogger(JobExecutor.class);

	/**
	 * Compared by name, so this class links without Quartz on the classpath and Quartz methods are
	 * still recognised.
	 */
	private static final String QUARTZ_CONTEXT_CLASS = "org.quartz.JobExecutionContext";

	/**
	 * How long a stop waits, in all, for the job threads it ends; a handler that ignores the
	 * interrupt holds it no longer.
	 */
	private static final long STOP_WAIT_MILLIS = 10000;

	/**
	 * Static, so getRegistryClient returns null until afterSingletonsInstantiated has run.
	 */
	private static RegistryClient registryClient;
	private static Double defaultCpuMax;
	private static Double defaultMemoryMax;

	/**
	 * Maps handler name to handler; a second registration under a name replaces the first.
	 */
	private static final ConcurrentMap<String, IJobHandler> jobHandlerRepository = new ConcurrentHashMap<>();
	/**
	 * Maps job id to the one thread running that job's triggers; registJobThread replaces entries,
	 * and removeJobThread and destroy empty them.
	 */
	private static final ConcurrentMap<Integer, JobThread> jobThreadRepository = new ConcurrentHashMap<>();
	private static List<JobExecuteListener> jobExecuteListeners = new ArrayList<>();

	private ApplicationContext applicationContext;
	private ExecutorServer executorServer;

	private String appName;
	private String ip;
	private int port;
	private String registryAddresses;
	private String accessToken;
	private String logPath;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		this.applicationContext = applicationContext;
	}

	@Override
	public void afterSingletonsInstantiated()
	{
		// Set first, so log file names made later resolve under this path.
		JobLogger.setLogPath(logPath);
		registryClient = new RegistryClient(registryAddresses, accessToken, RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND,
				RemotingUtil.DEFAULT_READ_TIMEOUT_SECOND);
		initJobHandlerRepository();
		jobExecuteListeners = new ArrayList<>(applicationContext.getBeansOfType(JobExecuteListener.class).values());

		TriggerCallbackThread.getInstance().start(new JobCallBackBizClient(accessToken,
				RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND, RemotingUtil.DEFAULT_READ_TIMEOUT_SECOND));

		String executorAddress = "http://" + ip + ":" + port + "/";
		// Before this address takes runs: what an earlier process here left open is reported lost.
		logger.info(">>>>>>>>>>> epoint-job onExecutorStart, result:{}", registryClient.onExecutorStart(appName, executorAddress));
		executorServer = new ExecutorServer();
		executorServer.start(executorAddress, port, appName, accessToken);

		// The keySet of a ConcurrentHashMap is a live view, so handlers registered later through
		// registJobHandler show up in it too.
		JobHandlerRegistryThread.getInstance().start(appName, jobHandlerRepository.keySet());
	}

	/**
	 * Beans annotated @JobHandler that extend IJobHandler, then the @JobMethod methods of every bean.
	 */
	private void initJobHandlerRepository()
	{
		// A @JobHandler bean that does not extend IJobHandler is skipped without a warning.
		for (Object bean : applicationContext.getBeansWithAnnotation(JobHandler.class).values()) {
			if (bean instanceof IJobHandler) {
				registJobHandler(AnnotationUtils.findAnnotation(bean.getClass(), JobHandler.class).value(),
						(IJobHandler) bean);
			}
		}
		for (String beanName : applicationContext.getBeanNamesForType(Object.class, false, true)) {
			final Object bean = applicationContext.getBean(beanName);
			// The lookup returns null for unannotated methods, and MethodIntrospector keeps only
			// methods with a non-null result; the merged lookup also finds @JobMethod used as a
			// meta-annotation.
			Map<Method, JobMethod> jobMethods = MethodIntrospector.selectMethods(bean.getClass(),
					new MethodIntrospector.MetadataLookup<JobMethod>() {
						@Override
						public JobMethod inspect(Method method)
						{
							return AnnotatedElementUtils.findMergedAnnotation(method, JobMethod.class);
						}
					});
			for (Map.Entry<Method, JobMethod> entry : jobMethods.entrySet()) {
				Method method = entry.getKey();
				JobMethod jobMethod = entry.getValue();
				Class<?>[] parameterTypes = method.getParameterTypes();
				// Made accessible before the type check, so private methods can be invoked by
				// either handler.
				method.setAccessible(true);
				// The Quartz form gets no init or destroy methods; the annotation's init and
				// destroy names are ignored here.
				if (parameterTypes.length == 1 && QUARTZ_CONTEXT_CLASS.equals(parameterTypes[0].getName())) {
					registJobHandler(jobMethod.value(), new QuartzJobHandler(bean, method));
				}
				else if (parameterTypes.length == 1 && parameterTypes[0] == JobContextInfo.class) {
					registJobHandler(jobMethod.value(), new MethodJobHandler(bean, method,
							findMethod(bean, jobMethod.init()), findMethod(bean, jobMethod.destroy())));
				}
				else {
					logger.warn(">>>>>>>>>>> epoint-job, JobMethod参数无效，应为JobContextInfo或JobExecutionContext：{}", method);
				}
			}
		}
	}

	/**
	 * Returns null for a null or blank name. Otherwise it looks up a no-argument method of that
	 * name, superclasses included, and throws IllegalArgumentException if there is none, which
	 * aborts afterSingletonsInstantiated.
	 */
	private static Method findMethod(Object bean, String methodName)
	{
		if (!StringUtils.hasText(methodName)) {
			return null;
		}
		Method method = ReflectionUtils.findMethod(bean.getClass(), methodName);
		if (method == null) {
			throw new IllegalArgumentException("方法[" + methodName + "]不存在：" + bean.getClass());
		}
		method.setAccessible(true);
		return method;
	}

	@Override
	public void destroy() throws Exception
	{
		// The server stops first, so triggers stop arriving while the threads are ended.
		if (executorServer != null) {
			executorServer.stop();
		}
		List<JobThread> stopping = new ArrayList<>();
		// removeJobThread returns null when another caller removed the id first; only threads
		// actually taken here are waited on.
		for (Integer jobId : jobThreadRepository.keySet()) {
			JobThread jobThread = removeJobThread(jobId, HandleCode.EXECUTE_FAIL, "执行器停止，终止任务");
			if (jobThread != null) {
				stopping.add(jobThread);
			}
		}
		// The runs being ended queue their results before the callback thread's last send.
		long end = System.currentTimeMillis() + STOP_WAIT_MILLIS;
		for (JobThread jobThread : stopping) {
			jobThread.join(Math.max(1, end - System.currentTimeMillis()));
		}
		TriggerCallbackThread.getInstance().toStop();
	}

	// ---------------------- job handler and job thread repositories ----------------------

	public static void registJobHandler(String name, IJobHandler jobHandler)
	{
		logger.info(">>>>>>>>>>> epoint-job register jobhandler success, name:{}, jobHandler:{}", name, jobHandler);
		jobHandlerRepository.put(name, jobHandler);
	}

	public static IJobHandler loadJobHandler(String name)
	{
		// A null name gives null here because ConcurrentHashMap.get rejects null keys with an
		// exception.
		return name == null ? null : jobHandlerRepository.get(name);
	}

	/**
	 * Starts the new thread, installs it, then stops the thread it displaced with the given code
	 * and reason; a later loadJobThread sees the new thread before the old one is told to stop.
	 */
	public static JobThread registJobThread(int jobId, IJobHandler handler, int removeOldCode, String removeOldReason)
	{
		JobThread newJobThread = new JobThread(jobId, handler);
		newJobThread.start();
		JobThread oldJobThread = jobThreadRepository.put(jobId, newJobThread);
		if (oldJobThread != null) {
			oldJobThread.toStop(removeOldCode, removeOldReason);
		}
		return newJobThread;
	}

	public static JobThread removeJobThread(int jobId, int stopCode, String stopReason)
	{
		JobThread oldJobThread = jobThreadRepository.remove(jobId);
		if (oldJobThread != null) {
			oldJobThread.toStop(stopCode, stopReason);
		}
		return oldJobThread;
	}

	public static JobThread loadJobThread(int jobId)
	{
		return jobThreadRepository.get(jobId);
	}

	public static List<JobExecuteListener> getJobExecuteListeners()
	{
		return jobExecuteListeners;
	}

	public static RegistryClient getRegistryClient()
	{
		return registryClient;
	}

	public static Double getDefaultCpuMax()
	{
		return defaultCpuMax;
	}

	public static Double getDefaultMemoryMax()
	{
		return defaultMemoryMax;
	}

	// ---------------------- settings ----------------------

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setRegistryAddresses(String registryAddresses)
	{
		this.registryAddresses = registryAddresses;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public void setLogPath(String logPath)
	{
		this.logPath = logPath;
	}

	/**
	 * CPU load above which the scheduler passes this executor over, a fraction 0..1; null for no limit.
	 */
	public void setDefaultCpuMax(Double defaultCpuMax)
	{
		// Writes the static field, so the last JobExecutor bean configured sets the limit for all
		// of them.
		JobExecutor.defaultCpuMax = defaultCpuMax;
	}

	/**
	 * Memory load above which the scheduler passes this executor over, a fraction 0..1; null for no
	 * limit.
	 */
	public void setDefaultMemoryMax(Double defaultMemoryMax)
	{
		JobExecutor.defaultMemoryMax = defaultMemoryMax;
	}
}
