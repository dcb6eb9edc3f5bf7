package com.quaralia.job.executor.handler.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解JobMethod
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface JobMethod {

	/**
	 * handler 名称
	 * 
	 * @return
	 */
	String value() default "";

	/**
	 * 初始化方法名称
	 */
	String init() default "";

	/**
	 * 销毁方法名称
	 */
	String destroy() default "";

}
