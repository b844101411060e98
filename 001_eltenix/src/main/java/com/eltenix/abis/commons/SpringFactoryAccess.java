/*
 * Gives static code access to Spring beans through one shared instance, which holds the
 * BeanFactory handed to it through setBeanFactory. Every static lookup goes through getInstance,
 * so that factory must be set before any lookup is called. The type-scanning lookups also need the
 * factory to be a ListableBeanFactory. Alongside the lookups sit logging helpers for class
 * locations, resource paths, system properties, environment variables and resource contents, plus
 * a method that runs every BeanScriptor bean.
 */
package com.eltenix.abis.commons;

import com.eltenix.platform.springsupport.BeanScriptor;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.ResourceUtils;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Hack to access spring beans directly
 */
public class SpringFactoryAccess implements BeanFactoryAware
{
	static Logger logger = LoggerFactory.getLogger(SpringFactoryAccess.class);

	/**
	 * Created eagerly, and the static methods read the factory from this object only, so the
	 * factory must be injected into this same instance.
	 */
	private static SpringFactoryAccess instance = new SpringFactoryAccess();

	BeanFactory beanFactory;

	/**
	 * Constants for common system properties
	 */

	public static final String PROPERTY_TRANSACTION_MODE  = "transactionManagerMode";

	public static final String BROKER_MODE                = "brokerMode";

	public static final String GATEWAY_MODE               = "batchGatewayMode";

	public static final String DB_VENDOR                  = "dbVendor";

	public static final String CONNECTION_POOL            = "dbConnectionPool";

	/**
	 * Compared against the transaction-mode system property in isUseXA.
	 */
	private static final Object TRANSACTION_MODE_XA       = "xa";

	public static SpringFactoryAccess getInstance()
	{
		return instance;
	}

	public void setBeanFactory(BeanFactory beanFactory) throws BeansException
	{
		this.beanFactory = beanFactory;
	}

	public BeanFactory getBeanFactory()
	{
		return this.beanFactory;
	}

	public ListableBeanFactory getContext()
	{
		// The cast throws ClassCastException if the injected factory is not listable.
		return (ListableBeanFactory) getBeanFactory();
	}

	public static <T> T getComponent (Class<T> clazz)
	{
		// Spring's getBean(Class) throws when there is no bean of that type or more than one
		// candidate.
		return getInstance()
			.getBeanFactory()
			.getBean(clazz);
	}

	public static <T> T tryGetComponent (Class<T> clazz)
	{
		try
		{
			return getInstance()
				.getBeanFactory()
				.getBean(clazz);
		}
		catch (Exception e)
		{
			// Any lookup failure, including a factory that was never set, becomes a warning and a
			// null return.
			logger.warn("Failure on try component access for " + clazz);
			return null;
		}
	}



	@Deprecated
	public boolean isUseXA()
	{
		String tmMode = System.getProperty(PROPERTY_TRANSACTION_MODE);
		// A missing property or any other value gives false; with the constant as the receiver, a
		// null property cannot throw.
		return TRANSACTION_MODE_XA.equals(tmMode);
	}

	public static <T> T getComponent (String name, Class<T> clazz)
	{
		return getInstance()
			.getBeanFactory()
			.getBean(name, clazz);
	}

	/**
	 * Return any component of the type specified. This method
	 * calls getBeansOfType() with same type and returns the first instance
	 * in the map.
	 * 
	 * @param clazz
	 */
	public static <T> T getAnyComponent (Class<T> clazz)
	{
		Map<String,T> beanMap = getInstance()
			.getContext()
			.getBeansOfType(clazz);
		// Returns the first value in the map's iteration order, so when several beans share the
		// type, that order decides which one comes back.
		return CollectionUtils.firstElement(beanMap.values());
	}

	/**
	 * Returns all components of the type specified.
	 * @param clazz
	 */
	public static <T> Collection<T> getAllComponents (Class<T> clazz)
	{
		Map<String, T> beanMap = getInstance()
			.getContext()
			.getBeansOfType(clazz);
		return beanMap.values();
	}

	public interface PredicateAcceptor<T> 
	{
		public boolean acceptComponent(T parameter);
	}

	/**
	 * Returns the component that is accepted by the predicate
	 * @param <T> the component type
	 * @param <M> the type of the predicate
	 * @param clazz
	 * @param acceptor
	 * @return A component that is identified by the predicate
	 */
	public static <T,M> T getMatchedComponent (Class<T> clazz, 
			PredicateAcceptor<M> acceptor)
	{
		Map<String, T> beanMap = getInstance()
				.getContext()
				.getBeansOfType(clazz);
		T result = null;
		// Returns the first bean the acceptor approves, in map order, or null if none qualifies;
		// each bean is handed to the acceptor cast to M.
		for (T components : beanMap.values())
		{
			if (acceptor.acceptComponent((M)components))
			{
				result = components;
				break;
			}
		}
		return result;
	}

	public static void showClassLocations (Class<?>... clazzes)
	{
		for (Class<?> clazz : clazzes)
		{
			String path = ResourceUtils.whichClass(clazz);
			logger.info(Commons.classShortName(clazz) + " " + path);
		}
	}

	public static void showLocations (String... locations)
	{
		for (String location : locations)
		{
			ResourceUtils.existsResourcePath(location);
			String resource = ResourceUtils.whichResource(instance, location);
			logger.info("Location::" + location + " " + resource);
		}
	}

	public static void showSystemProperties (String... properties)
	{
		for (String property : properties)
		{
			String value = System.getProperty(property);
			logger.info("Property::" + property + " " + value);
		}
	}

	public static void showEnvironmentVariables (String... properties)
	{
		for (String prop : properties)
		{
			String value = System.getenv(prop);
			logger.info("Env::{}={}", prop, value);
		}
	}

	public static void showResources (String... resources)
	{
		for (String resource : resources)
		{
			// A fresh formatter per resource keeps each log entry to one resource's header and
			// text; a read failure is written into that entry rather than thrown.
			ObjectFormatter formatter = new ObjectFormatter();

			formatter.printHeader("Resource Contents " + resource);
			try
			{
				String contents = ResourceUtils.getResourceAsText(resource);
				if (contents != null)
				{
					formatter.println(contents);
				}
			}
			catch (Exception e)
			{
				formatter.println(e.toString());
			}
			logger.info(formatter.toString());
		}
	}

	public void executeBeanScripts()
	{
		// Scripts run in the order getBeansOfType returns them; an exception from one process call
		// is not caught, so the remaining scripts do not run.
		for (BeanScriptor scriptor : getAllComponents(BeanScriptor.class))
		{
			scriptor.process();
		}
	}
}
