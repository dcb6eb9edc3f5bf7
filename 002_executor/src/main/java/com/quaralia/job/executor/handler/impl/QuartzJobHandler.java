/*
 * Adapts a reflected method that takes a Quartz JobExecutionContext into an IJobHandler. execute
 * creates a success result and builds a runtime subclass of org.quartz.JobExecutionContext with
 * CGLIB. It then invokes the method on its target with that object. The method reaches the run
 * data by calling get("JobContextInfo"). Calling get("ReturnT") yields the very result object that
 * execute returns afterwards.
 */
package com.quaralia.job.executor.handler.impl;

import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.JobContextInfo;

import java.lang.reflect.Method;

import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;

/**
 * Quartz 注解 方法转 Handler
 */
public class QuartzJobHandler extends IJobHandler {

	private final Object target;
	private final Method method;

	/**
	 * quartz
	 * 
	 * @param target
	 * @param method
	 */
	public QuartzJobHandler(Object target, Method method) {
		this.target = target;
		this.method = method;
	}

	/**
	 * 执行方法
	 */
	@Override
	public ReturnT<String> execute(JobContextInfo jobContextInfo) throws Exception {
		// A new result per call, so each run hands the method its own object instead of the shared
		// SUCCESS constant.
		ReturnT<String> rtn = new ReturnT<String>(ReturnT.SUCCESS_CODE, null);

		// Reflection wraps any exception the method throws in an InvocationTargetException, which
		// propagates to the caller of execute.
		method.invoke(target, JobExecutionContextProxy.newInstance(jobContextInfo, rtn));

		return rtn;
	}

	@Override
	public String toString() {
		return super.toString() + "[" + target.getClass() + "#" + method.getName() + "]";
	}

	/**
	 * JobExecutionContextProxy
	 * 
	 * @ClassName: QuartzJobHandler.JobExecutionContextProxy
	 * @Description: 通过反射加载并代理 org.quartz.JobExecutionContext，避免直接依赖该类
	 */
	public static class JobExecutionContextProxy {

		/**
		 * 返回新的实例
		 * 
		 * @param jobContextInfo
		 * @param rtn
		 * @return
		 * @throws ClassNotFoundException
		 */
		public static Object newInstance(JobContextInfo jobContextInfo, ReturnT<String> rtn)
				throws ClassNotFoundException {
			if (jobContextInfo == null) {
				return null;
			}
			Enhancer enhancer = new Enhancer();
			// Loaded by name so this class compiles without Quartz; if Quartz is absent, each call
			// throws ClassNotFoundException.
			Class<?> jobExecutionContextClass = Class.forName("org.quartz.JobExecutionContext");
			// 设置父类
			enhancer.setSuperclass(jobExecutionContextClass);
			// 设置回调
			enhancer.setCallback(new MethodInterceptor() {

				@Override
				public Object intercept(Object obj, Method method, Object[] args, MethodProxy methodProxy)
						throws Throwable {
					// Every intercepted method other than get yields null.
					if (!method.getName().equals("get")) {
						return null;
					}
					if (args == null || args.length != 1) {
						return null;
					}

					// Keys are matched by exact string: "JobContextInfo" returns the run data,
					// "ReturnT" returns rtn, and any other key returns null.
					if ("JobContextInfo".equals(args[0])) {
						return jobContextInfo;
					} else if ("ReturnT".equals(args[0])) {
						return rtn;
					}
					return null;
				}
			});
			// 新实例
			return enhancer.create();
		}
	}

}
