/*
 * Wraps a bean method and its optional init and destroy methods as an IJobHandler, invoking each
 * reflectively on the same target bean.
 */
package com.quaralia.job.executor.handler.impl;

import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.JobContextInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * JobMethod 注解 方法转 Handler
 */
public class MethodJobHandler extends IJobHandler {

	/**
	 * Handler built from a method that takes a JobContextInfo argument. initMethod and destroyMethod
	 * are the methods named by the annotation, or null.
	 */
	private final Object target;
	private final Method method;
	private final Method initMethod;
	private final Method destroyMethod;

	public MethodJobHandler(Object target, Method method, Method initMethod, Method destroyMethod) {
		this.target = target;
		this.method = method;
		this.initMethod = initMethod;
		this.destroyMethod = destroyMethod;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ReturnT<String> execute(JobContextInfo jobContextInfo) throws Exception {
		// Exceptions thrown by the method reach the caller wrapped in InvocationTargetException;
		// the cast is unchecked, so the returned value's type is not checked at this point.
		return (ReturnT<String>) method.invoke(target, jobContextInfo);
	}

	@Override
	public void init() throws InvocationTargetException, IllegalAccessException {
		if (initMethod != null) {
			// Called with no arguments, matching the no-argument lookup in JobExecutor.findMethod.
			initMethod.invoke(target);
		}
	}

	@Override
	public void destroy() throws InvocationTargetException, IllegalAccessException {
		if (destroyMethod != null) {
			destroyMethod.invoke(target);
		}
	}

	@Override
	public String toString() {
		// Names the target class and method, as shown in the registration log.
		return super.toString() + "[" + target.getClass() + "#" + method.getName() + "]";
	}

}
