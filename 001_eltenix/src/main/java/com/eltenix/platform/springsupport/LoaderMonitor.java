/*
 * Reports Spring bean creation to both the log and the console. As a bean post-processor it
 * records each bean name in visitedBeans the first time that name passes the after-initialization
 * callback. The before-initialization callback only reads that set. As a factory post-processor it
 * reports the number of bean definitions and how many names the set holds at that moment.
 */
package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FormatUtils;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * This class is a simple postprocessor that can be configured to intercept all beans creation in a spring container.
 * 
 * <p>
 * It can be added as 
   {
   <bean id="BeanMonitor" class="com.eltenix.platform.springSupport.LoaderMonitor"/>
   }
 */
public class LoaderMonitor implements BeanFactoryPostProcessor, BeanPostProcessor
{
    static Logger logger = LoggerFactory.getLogger(LoaderMonitor.class);

    Set<String> visitedBeans = CollectionUtils.newDefaultSet();
    
    public LoaderMonitor()
    {
        logMessage("Initialized LoaderMonitor PostprocessorBEan");
        logMessage("Listener diagnostics will be logged");
    }
    
    /**
     * Built when the class loads, so its constructor messages print even if Spring creates its own
     * instance. Each instance keeps its own visitedBeans set.
     */
    static LoaderMonitor instance = new LoaderMonitor();

    
    
    public static LoaderMonitor getInstance()
    {
        return instance;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException
    {
        int nBeans = beanFactory.getBeanDefinitionCount();
        logMessage("Number of beans loaded is " + nBeans);
        logMessage("Number of visited beans was " + visitedBeans.size());
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String name) throws BeansException
    {
        // Only the name is checked, so a later bean that comes through under the same name is not
        // logged again.
        if (!visitedBeans.contains(name))
        {
            logMessage("Bean " + name + " after initialised");
            visitedBeans.add(name);
        }
        return bean;
    }

    /**
     * Logs the message and also prints it to the console.
     * @param s
     */
    private void logMessage(String s)
    {
        logger.info("LoaderMonitor ==>" + s);
        FormatUtils.println(s);
    }
    
    @Override
    public Object postProcessBeforeInitialization(Object bean, String name) throws BeansException
    {
        // The name is not added here, so the after-initialization callback for the same bean still
        // logs.
        if (!visitedBeans.contains(name))
        {
           logMessage("Bean " + name + " before initialised");
        }
        return bean;
    }

}
