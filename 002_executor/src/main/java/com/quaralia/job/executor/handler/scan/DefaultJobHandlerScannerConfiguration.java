/*
 * Registers a fallback bean-definition post processor that scans the com.quaralia packages for
 * classes annotated with JobHandler. During registry post-processing it looks up the marker bean
 * definition that JobHandlerScanner.doScan registers. If that lookup throws, no scan has run yet,
 * so it builds a scanner and scans the configured packages. Its order of 1 comes after the 0 used
 * by JobHandlerScannerConfigurer, so a custom configurer that has already scanned makes this one
 * skip.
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
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * 默认JobHandlerScanner配置,可以用自己定义的BeanDefinitionRegistryPostProcessor覆盖
 */
@Configuration
public class DefaultJobHandlerScannerConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(DefaultJobHandlerScannerConfiguration.class);

	@Bean
	public DefaultJobHandlerScannerConfigurer defaultJobHandlerScannerConfigurer() {
		DefaultJobHandlerScannerConfigurer jobHandlerScannerConfigurer = new DefaultJobHandlerScannerConfigurer();
		jobHandlerScannerConfigurer.setBasePackages("com.quaralia");

		return jobHandlerScannerConfigurer;
	}

	static class DefaultJobHandlerScannerConfigurer implements BeanDefinitionRegistryPostProcessor, Ordered {
		/**
		 * basePackages
		 */
		private String basePackages;

		@Override
		public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
			// do nothing
		}

		@Override
		public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
			try {
				// Used only as an existence check: getBeanDefinition throws when the marker is
				// absent, and that exception is the signal to scan.
				registry.getBeanDefinition(JobHandlerScanner.JobHandlerScannerMarker.class.getSimpleName());
			} catch (Exception e) {
				// 当前自定义扫描器
				JobHandlerScanner scanner = new JobHandlerScanner(registry);
				logger.info("DefaultJobHandlerScannerConfigurer basePackages : " + this.basePackages);

				List<String> basePackagesList = new ArrayList<>();
				// The value is a comma-separated list; entries that fail hasText are dropped and
				// the rest are trimmed, so "com.a, ,com.b" gives com.a and com.b.
				for (String basePackage : this.basePackages.split(",")) {
					if (StringUtils.hasText(basePackage)) {
						basePackagesList.add(basePackage.trim());
					}
				}
				// 进行扫描
				scanner.doScan(basePackagesList.toArray(new String[basePackagesList.size()]));
			}
		}

		public void setBasePackages(String basePackages) {
			this.basePackages = basePackages;
		}

		@Override
		public int getOrder() {
			// Lower order values run first, so this runs after JobHandlerScannerConfigurer's 0.
			return 1;
		}
	}

}
