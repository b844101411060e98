/*
 * Keeps one shared monitor that, when run as a Spring bean factory post-processor, collects every
 * SystemMonitorComponent bean. Callers can then test all components at once or block until each
 * reports itself available, polling at a configurable interval.
 */
package com.eltenix.platform.system;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class SystemMonitor implements BeanFactoryPostProcessor {
	static Logger logger = LoggerFactory.getLogger(SystemMonitor.class);

	List<SystemMonitorComponent> systemComponents = CollectionUtils.newList(new SystemMonitorComponent[0]);
	/**
	 * Milliseconds to sleep between availability checks of one component.
	 */
	long pollIdleTime = 500L;
	public static SystemMonitor instance = new SystemMonitor();

	private SystemMonitor() {

	}

	public static SystemMonitor getInstance() {
		return instance;
	}

	public long getPollIdleTime() {
		return pollIdleTime;
	}

	public void setPollIdleTime(long pollIdleTime) {
		this.pollIdleTime = pollIdleTime;
	}

	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// Components are appended, so running this against several factories accumulates them all.
		for (SystemMonitorComponent component : beanFactory.getBeansOfType(SystemMonitorComponent.class).values()) {
			systemComponents.add(component);
		}

	}

	/**
	 * Stops at the first unavailable component; with no components registered the result is true.
	 */
	public boolean checkSystemAvailable() {
		boolean status = true;
		for (SystemMonitorComponent component : systemComponents) {
			status = component.isAvailable();
			if (!status)
				break;
		}
		return status;

	}

	public void waitSystemAvailable() {
		logger.info("Waiting for system to be ready");
		// Components are awaited one at a time in list order, with no timeout, so this returns
		// only after every one has reported available.
		for (SystemMonitorComponent component : systemComponents) {
			logger.info("Checking availability on {}", component.getClass());
			waitComponentAvailable(component);
		}
	}

	public void waitComponentAvailable(SystemMonitorComponent component) {
		while (!component.isAvailable()) {
			Commons.waitMillis(getPollIdleTime());
			logger.info("Waiting for component availability on {}", component.getClass());
		}
	}

}
