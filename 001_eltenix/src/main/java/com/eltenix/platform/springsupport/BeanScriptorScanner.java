package com.eltenix.platform.springsupport;

import com.eltenix.platform.utils.GKTimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BeanScriptorScanner extends GKTimerTask
{
	// Logger instance
	static Logger logger = LoggerFactory.getLogger (BeanScriptorScanner.class) ;
	BeanScriptor beanScriptor ;

	public BeanScriptorScanner(BeanScriptor scriptor, long interval)
	{
		beanScriptor = scriptor ;
		setInterval(interval) ;
		schedule() ;

	}

	@Override
	protected void runTask()
	{
		/*
		 * if the script has been updated 
		 * then the current timer is cancelled,
		 * the script is reprocessed
		 * and the timer scheduled again
		 * 
		 */
		if (beanScriptor.checkScriptChanged())
		{
			logger.info("Cancelling script timert") ;
			cancel() ;

			// scanProcessScript checks for a change again and records the new time before running;
			// scanning then resumes.
			beanScriptor.scanProcessScript() ;
			schedule() ;
		}

	}
}
