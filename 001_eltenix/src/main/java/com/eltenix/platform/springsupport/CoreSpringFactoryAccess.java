package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.GKRuntimeException;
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
 * This class provides a way for classes outside Spring application context to
 * access some spring components. Though this should not be necessary, the usage
 * should be incremental as as Spring apps expand to other container applications
 * that have their own power management techniques that interfere with Spring. A
 * good example is Enterprise Java Beans which need access to some of their data
 * services and factories.<br>
 * <p>
 * This class itself is a Spring bean.&nbsp; It supports a bean definition of 1.
 * This is usually within a Spring application context based on a configuration
 * file, either a properties file or a java annotated context.&nbsp; It is
 * generally desirable that such a context be included in any main
 * application.&nbsp; The bean itself is automatically initialized by
 * Spring.&nbsp; The Spring container introspects the  bean to create an access
 * to a regular singleton instance of this class which is hence available
 * regardless of which Spring Application context is referenced.&nbsp; One when
 * finally this Spring context expires, the instance initialized here also
 * continues to be available and will be accessible to any other contexts that
 * are created.&nbsp; Two when this java bean is used outside of external Spring
 * contexts when started from a main function, this class itself provides an
 * initialization function which initialized the singleton, which by the
 * defintion of Spring bean attribute, is also automatically initialized.
 * <p>
 * Hence, any access for a context can either access it from the static function
 * using this class, or via a dynamic access using the injected spring factory.<p>
 * For consistency, it would be nice that this be consistently used as the
 * access point for factory token-id based bean access.&nbsp; Since the spring
 * bean tree is self quiescing, the need to create a spring bean for coherence,
 * this usually is not problematic.&nbsp; However in some servlet applications
 * where the cleanup is with a custom {@link AppContextLoaderListener}, this
 * must be used to control the sequence of destruction during containter
 * destruction so as to avoid container threads waiting on stale connections
 * when the application references have destroyed the springed database access
 * factories.&nbsp;<p> 
 * 
 * Still other special use cases where for singleton definition where some
 * framework does not have support for easy injecting java bean references via
 * some declarative way but spring can, then its desirable to be able to be able
 * to get factory access and self inject, this class can be the basis for the
 * implementation and should be used as it guarantees uniformity regardless of
 * how many application contexts are used
 **/
public class CoreSpringFactoryAccess implements BeanFactoryAware
{
    static Logger logger = LoggerFactory.getLogger(CoreSpringFactoryAccess.class);
    /**
     * Created at class load as an object separate from any bean Spring builds from this class.
     * getInstance and every static accessor use this object and its own beanFactory field.
     */
    private static CoreSpringFactoryAccess instance = new CoreSpringFactoryAccess();
    BeanFactory beanFactory;
    /**
     * System property read by isUseXA. Only the exact value "xa" selects XA mode.
     */
    public static final String PROPERTY_TRANSACTION_MODE = "transactionManagerMode";
    public static final String BROKER_MODE="brokerMode";
    public static final String GATEWAY_MODE="batchGatewayMode";
    public static final String DB_VENDOR="dbVendor";
    public static final String CONNECTION_POOL="dbConnectionPool";


    public static CoreSpringFactoryAccess getInstance()
    {
        logger.trace("Accessing instance");
        return instance;
    }
    public CoreSpringFactoryAccess()
    {
    }
    
    /**
     * Stores the factory that every lookup on this object goes through. Until this runs,
     * accessFactory throws.
     */
    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException
    {
        this.beanFactory = beanFactory;
    }

    public BeanFactory getBeanFactory()
    {
        return beanFactory;
    }

    /**
     * Returns null when no factory is set. The cast throws ClassCastException if the factory is
     * not a ListableBeanFactory. Unlike accessContext, there is no null check here.
     */
    public ListableBeanFactory getContext()
    {
       return (ListableBeanFactory) getBeanFactory();
    }
    
    /**
     * Goes through accessFactory, so an unset factory fails with GKRuntimeException instead of
     * returning null.
     */
    ListableBeanFactory  accessContext()
    {
       return (ListableBeanFactory) accessFactory();
    }

    /**
     * Spring's getBean(Class) throws when there is no bean of the type, or more than one. Use
     * getAnyComponent to tolerate several.
     */
    public static <T> T getComponent(Class<T> clazz)
    {
        return getInstance().accessFactory().getBean(clazz);
    }
    
    /**
     * Any failure, including no bean or several candidates, is logged at error level and becomes
     * null. Callers must check for null.
     */
    public static <T> T tryGetComponent(Class<T> clazz)
    {
        try {
            return getInstance().accessFactory().getBean(clazz);
        }
        catch (Exception e)
        {
            logger.error("Failure on try component access for " + clazz, e);
            return null;
        }
    }
    
    /**
     * Single guard for every lookup. A missing factory fails here with a descriptive exception,
     * not with a NullPointerException deep inside a caller.
     */
    protected BeanFactory accessFactory()
    {
        if (beanFactory == null)
        {
            logger.error("Invalid access to NULL defined factory");
            throw new GKRuntimeException("Fatal exception on non configured SpringFactoryAccess");
        }
        return beanFactory;
    }
    private static final Object TRANSACTION_MODE_XA = "xa";
    /**
     * An unset property gives false, and "XA" in capitals does not match.
     */
    public boolean isUseXA()
    {
        String tmMode = System.getProperty(PROPERTY_TRANSACTION_MODE);
        return TRANSACTION_MODE_XA.equals(tmMode);
    }

    public static <T> T getComponent(final String name,
            Class<T> clazz)
    {
        return getInstance().accessFactory().getBean(name, clazz);
    }


    /**
     * When several beans match, returns whichever one the map yields first. No preference among
     * them is applied.
     */
    public static <T> T getAnyComponent(Class<T> clazz)
    {
        Map<String, T> beanMap = getInstance().accessContext().getBeansOfType(clazz);
        return CollectionUtils.firstElement(beanMap.values());
    }
    
    /**
     * Empty when no bean of the type exists.
     */
    public static <T> Collection<T> getAllComponents(Class<T> clazz)
    {
        Map<String, T> beanMap = getInstance().accessContext().getBeansOfType(clazz);
        return beanMap.values();
    }

    /**
     * Filter used by getMatchedComponent. It receives each bean cast to M.
     */
    public static interface PredicateAcceptor<T>
    {
        boolean acceptComponent(T element);
    }
    

    /**
     * The cast to M is unchecked, so an acceptor typed for an unrelated class gets a
     * ClassCastException when it uses the bean. Returns the first accepted bean in map order, or
     * null if none is accepted.
     */
    public static <T,M> T getMatchedComponent(Class<T> clazz, PredicateAcceptor<M> acceptor)
    {
        Map<String, T> beanMap = getInstance().getContext().getBeansOfType(clazz);
        T result = null;
        for (T bean:beanMap.values())
        {
            if (acceptor.acceptComponent((M) bean))
            {
                result = bean;
                break;
            }
        }
        return result;
    }

    public static void showLocations(String... locations)
    {
        for (String location:locations)
        {
           // The static instance is passed as the reference object for
           // ResourceUtils.whichResource.
           String resource = ResourceUtils.whichResource(instance, location);
           logger.info("Location::" + location + " " + resource);
        }
        
    }

    public static void showSystemProperties(String... properties)
    {
        for (String property:properties)
        {
            String value = System.getProperty(property);
            logger.info("Property::" + property + " " + value);
        }
    }

    /**
     * Each resource gets its own formatter and log entry. A failure to read one is written into
     * that entry, so the remaining resources are still shown.
     */
    public static void showResources(String... resources)
    {
        for (String resource:resources)
        {
            ObjectFormatter formatter = new ObjectFormatter();
            formatter.printHeader("Resource Contents " + resource);
            try {
               String contents = ResourceUtils.getResourceAsText(resource);
               // Null contents log only the header.
               if (contents != null)
                   formatter.println(contents);
            } catch (Exception e) {
                formatter.println(e.toString());
            }
            logger.info(formatter.toString());
        }
        
    }

    /**
     * Calls process on every BeanScriptor bean in map order. An exception from one stops the rest.
     * Needs a factory, otherwise GKRuntimeException is thrown.
     */
    public void executeBeanScripts()
    {
         for (BeanScriptor bean:getAllComponents(BeanScriptor.class) )
         {
             bean.process();
         }
    }


}
