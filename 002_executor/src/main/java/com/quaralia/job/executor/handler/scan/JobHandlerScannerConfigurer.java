/*
 * Bean-definition post processor that scans the packages set through setBasePackages for
 * JobHandler classes. Unlike the default configurer, it scans without first checking for the
 * marker. Its scan registers that marker, so the default configurer, which runs later, then skips
 * its own scan.
 */
package com.quaralia.job.executor.handler.scan;

import com.quaralia.job.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.core.Ordered;

/**
 * JobHandlerScanner扫描配置
 */
public class JobHandlerScannerConfigurer implements BeanDefinitionRegistryPostProcessor, Ordered {

	private static final Logger logger = LoggerFactory.getLogger(JobHandlerScannerConfigurer.class);
	/**
	 * basePackages
	 */
	private String basePackages;

	public static final int POSTPROCESSOR_ORDER = 0;

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// do nothing
	}

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		// 当前自定义扫描器
		JobHandlerScanner scanner = new JobHandlerScanner(registry);
		logger.info("JobHandlerScannerConfigurer basePackages : " + this.basePackages);
		List<String> basePackagesList = new ArrayList<>();
		// basePackages must be set before the container calls this method; a null value throws
		// NullPointerException here. Entries are split on commas and trimmed, and any that fail
		// hasText are dropped.
		for (String basePackage : this.basePackages.split(",")) {
			if (StringUtils.hasText(basePackage)) {
				basePackagesList.add(basePackage.trim());
			}
		}
		// 进行扫描
		scanner.doScan(basePackagesList.toArray(new String[basePackagesList.size()]));
	}

	public void setBasePackages(String basePackages) {
		this.basePackages = basePackages;
	}

	@Override
	public int getOrder() {
		// 0 places this ahead of the default configurer's order of 1.
		return POSTPROCESSOR_ORDER;
	}

}
