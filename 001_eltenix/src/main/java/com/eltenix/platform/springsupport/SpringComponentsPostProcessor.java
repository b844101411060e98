/*
 * Calls onLoadComplete on each SpringLoaderListener bean found in the given factory, as the
 * SpringFactoryPostProcessor step run after loading. Each listener's exception is caught and
 * logged with its bean name and class, so one failing listener does not stop the rest.
 */
package com.eltenix.platform.springsupport;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ListableBeanFactory;

public class SpringComponentsPostProcessor implements SpringFactoryPostProcessor
{
    static Logger logger = LoggerFactory.getLogger(SpringComponentsPostProcessor.class);

    @Override
    public void onLoadComplete(ListableBeanFactory beanFactory)
    {
        logger.debug("Loading late initializer components");
        // getBeansOfType returns the beans keyed by bean name; the loop below calls them in the
        // map's iteration order.
        Map<String, SpringLoaderListener> beanMap = beanFactory.getBeansOfType(SpringLoaderListener.class);
        for (Map.Entry<String, SpringLoaderListener> entry : beanMap.entrySet())
        {
            String beanName = entry.getKey();
            SpringLoaderListener listener = entry.getValue();
            try
            {
                listener.onLoadComplete();
            }
            catch (Exception e)
            {
                logger.error("Failure onLoadComplete for {} of type {}", beanName, listener.getClass(), e);
            }
        }
    }
}
