/*
 * Loads external property files into JVM system properties as soon as locations are supplied,
 * through a constructor or the setters, not in Spring's post-processing callback, which does
 * nothing here. Each location has its property variables replaced and is checked for existence. It
 * is loaded only when present, and a missing file gets a warning. A failure on one location is
 * logged and the remaining locations are still tried.
 */
package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.ResourceUtils;
import com.eltenix.platform.utils.StringUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * SystemPropertyLoader is used to load default {@link System} based
 * properties from an external property file.
 * 
 */

public class SystemPropertyLoader implements BeanFactoryPostProcessor {
	static Logger logger = LoggerFactory.getLogger(SystemPropertyLoader.class);

	public SystemPropertyLoader() {
	}

	public SystemPropertyLoader(String propertyFile) {
		// A call with one string resolves to this constructor rather than the varargs one. Both
		// constructors rely on the locations field being initialized before any constructor body
		// runs, even though it is declared further down.
		setLocations(CollectionUtils.newList(new String[]{propertyFile}));
	}

	public SystemPropertyLoader(String ... resourceLocations) {
		List<String> locations = Commons.arrayToList(resourceLocations);
		setLocations(locations);
	}

	private void loadPropertyFile(String propertyFile) {
		// Variables are resolved again here because setLocations passes the unresolved location. A
		// load failure is rethrown as a fatal bean exception that names the unresolved location.
		String resourceFile = StringUtils.replacePropertyVariables(propertyFile);
		try {
			ResourceUtils.loadSystemProperties(resourceFile);
		} catch (Exception e) {
			ResourceUtils.whichResource(resourceFile);
			throw new SystemPropertyLoaderException(propertyFile, e);
		}
	}

	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
			throws BeansException {

	}

	public static class SystemPropertyLoaderException extends
			FatalBeanException {
		private static final long serialVersionUID = 1L;

		public SystemPropertyLoaderException(String propertyFile, Exception e) {
			super("Error accessing  property resource " + propertyFile, e);

		}

	}

	List<String> locations = CollectionUtils.newList(new String[0]);

	public List<String> getLocations() {
		return locations;
	}

	public void setLocations(List<String> locations) {
		// Locations are appended, so repeated calls accumulate entries, including ones that were
		// skipped or failed.
		this.locations.addAll(locations);
		for (String location : locations) {
			try {
				String resourceFile = StringUtils.replacePropertyVariables(location);
				ResourceUtils.whichResource(resourceFile);
				ResourceUtils.existsResourcePath(resourceFile);
				if (ResourceUtils.existsPathResource(resourceFile)) {
					loadPropertyFile(location);
				}else{
					logger.warn("Skipping non existent resource file {}",location);
				}
			}catch(Throwable e){
				logger.error("Failure on load property file {}",location);
			}
		}

	}

	public void setLocation(String location) {
		setLocations(CollectionUtils.singleValueList(location));
	}

}
