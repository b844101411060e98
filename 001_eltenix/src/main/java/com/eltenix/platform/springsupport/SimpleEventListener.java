package com.eltenix.platform.springsupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/** This class provides an example listener actively monitoring Spring context events. 
 * It is also useful to attach to know what context managed 
 * Please note that when Spring application context has a propagated context - i.e. the context has 
 * be-ens that were passed down from parent,the context has to be refreshed prior to reception 
 * of events
 * 
 *
 */

public class SimpleEventListener implements ApplicationListener<ApplicationEvent>
{
    static Logger logger = LoggerFactory.getLogger(SimpleEventListener.class);
    
    /**
     * Typed on ApplicationEvent, so every event published to the context arrives here. Only the
     * event class is logged, not its source or contents.
     */
    @Override
    public void onApplicationEvent(ApplicationEvent event)
    {
        logger.info(event.getClass().toString());
    }
}
