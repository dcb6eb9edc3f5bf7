/*
 * Base type for job handlers: a subclass implements execute, which takes a JobContextInfo and
 * returns a ReturnT<String>, and may override init and destroy, which do nothing here.
 */
package com.quaralia.job.executor.handler;

import com.quaralia.job.common.vo.ReturnT;

import java.lang.reflect.InvocationTargetException;

public abstract class IJobHandler {
	public static final ReturnT<String> SUCCESS = new ReturnT<String>(ReturnT.SUCCESS_CODE, null);
	public static final ReturnT<String> FAIL = new ReturnT<String>(ReturnT.FAIL_CODE, null);

	public abstract ReturnT<String> execute(JobContextInfo jobInfo) throws Exception;

	public void init() throws InvocationTargetException, IllegalAccessException {
	}

	public void destroy() throws InvocationTargetException, IllegalAccessException {
	}
}
