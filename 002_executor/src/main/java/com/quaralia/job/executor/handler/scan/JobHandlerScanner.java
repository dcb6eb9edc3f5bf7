/*
 * Classpath scanner that turns classes annotated with JobHandler into bean definitions in the
 * given registry. Default filters are off, so only that annotation matches. Before each scan it
 * registers a marker bean definition, so that the default configurer can tell a scan has already
 * happened.
 */
package com.quaralia.job.executor.handler.scan;

import com.quaralia.job.executor.handler.annotation.JobHandler;

import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Job Handler扫描器
 */
public class JobHandlerScanner extends ClassPathBeanDefinitionScanner {

	JobHandlerScanner(BeanDefinitionRegistry registry) {
		super(registry, false);

		// add include filter
		addIncludeFilter(new AnnotationTypeFilter(JobHandler.class));
	}

	@Override
	public Set<BeanDefinitionHolder> doScan(String... basePackages) {
		// 判重
		RootBeanDefinition rbd = new RootBeanDefinition(JobHandlerScannerMarker.class);
		getRegistry().registerBeanDefinition(JobHandlerScannerMarker.class.getSimpleName(), rbd);
		// 进行扫描
		return super.doScan(basePackages);
	}

	/**
	 * 防注册 (单例)
	 */
	static class JobHandlerScannerMarker {

	}

}
