package com.eltenix.platform.springsupport;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * This processor gets access to Spring properties loader instances and ensures
 * that those instances are given the bean name.
 * <p>
 * {@code
 *   <bean id="messaging.1.GKProperties" class="com.eltenix.platform.springsupport.GKSpringPropertyLoader">
 *   </bean>
 * }
 * <p>
 * The bean id is needed for any override files to be logged. Spring property
 * loaders have a context name to be able to provide information on which
 * overrides where applied in which context.
 * <p>
 * * {@code  <bean id= "messaging.3.GKProperties"
 * class="com.eltenix.platform.springsupport.GKSpringPropertyLoader">
 * <property name="overrideLocation"
 * value="JobScheduling/overrides/jobQueueOverride.properties" />
 * <property name="locationName" value ="JobScheduling/Jobqueue.spring.properties" />
 * <property name="traceSources" value="true"/>
 * </bean>                                         }
 * 
 */
public class GKPropertyBeanProcessor implements BeanFactoryPostProcessor
{

    /**
     * Runs before ordinary beans are created. getBeansOfType instantiates the loader beans here,
     * so each one gets its bean id as its context name before it loads properties. An id equal to
     * "beanName", ignoring case, clears the name instead.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException
    {
        Map<String, GKSpringPropertyLoader> configurationBeans = 
                beanFactory.getBeansOfType(GKSpringPropertyLoader.class);
        configurationBeans.entrySet().forEach((e)->e.getValue().setContextName(e.getKey()));
    }

}
