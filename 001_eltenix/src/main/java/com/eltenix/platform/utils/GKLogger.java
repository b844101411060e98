/*
 * Thin wrapper over one SLF4J Logger per instance, looked up by name or class. The API, timer and
 * outcome methods pass their values as SLF4J placeholders, and the level methods take any Object
 * and log its text. A static table of levels per message category is kept alongside.
 */
package com.eltenix.platform.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GKLogger {
	
	/**
	 * Maps category ordinals to levels and is static, so every GKLogger shares it; setLogLevel
	 * with a MessageClass stores its ordinal, e.g. API_CALL as 2.
	 */
	static Map<Integer, Integer> levelMapper = new HashMap<Integer, Integer>();
	
	int messageClass = 0;
	
	public enum MessageClass
	{
		TIMESTAMP_LOG,
		DURATION_TIMER_START,
		API_CALL		
	}
	
	
	public static GKLogger getLogger(String name)
	{
		return new GKLogger(name);
	}
	
	public static <T> GKLogger getLogger(Class<T> clazz)
	{
		return new GKLogger(clazz);
	}
	
	public static void setLogLevel(MessageClass messageClass, int level)
	{
		setLogLevel(messageClass.ordinal(), level);
	}
	
	public static void setLogLevel(int category, int level)
	{
		levelMapper.put(category, level);
	}
	
	public void apiCallLog(String function)
	{
		// SLF4J fills the {} placeholders only when info is enabled. The Object-taking methods
		// below call toString eagerly, so they need a non-null message.
		logger.info("API call {}()", function);
	}
	
	public void apiCallLog(String function, Object arg)
	{
		logger.info("API call {}({})", function, arg);
	}
	
	public void apiCallLog(String function, List<Object> arguments)
	{
		logger.info("API call {}({})", function, CollectionUtils.containerToString(arguments));
	}
	
	public void timerLogStart(String timerName)
	{
		logger.info("Timer {} started", timerName);
	}
	
	public void timerLogEnd(String timerName)
	{
		logger.info("Timer {} ended", timerName);
	}
	
	public void outcomeLog(String outcomeName, Object value)
	{
		logger.info("Outcome {} = {}", outcomeName, value);
	}
	
	Logger logger = null;
	
	public GKLogger(String name)
	{
		logger = LoggerFactory.getLogger(name);
	}
	
	public GKLogger(Class<?> clazz)
	{
		logger = LoggerFactory.getLogger(clazz);
	}
	
	public void debug(Object message)
	{
		logger.debug(message.toString());
	}
	
	public void error(Object message, Throwable t)
	{
		// t is joined into the text through toString, so only its class and message are logged,
		// not its stack trace.
		logger.error(message + t.toString());
	}
	
	public void error(Object message)
	{
		logger.error(message.toString());
	}
	
	public void fatal(Object message, Throwable t)
	{
		fatal(message + t.toString());
	}
	
	/**
	 * SLF4J has no fatal level, so fatal messages are written at error level.
	 */
	public void fatal(Object message)
	{
		logger.error(message.toString());
	}
	
	public void info(Object message)
	{
		logger.info(message.toString());
	}
	
	public void warn(Object message, Throwable t)
	{
		logger.warn(message + t.toString());
	}
	
	public void warn(Object message)
	{
		logger.warn(message + "\nError:" + message.toString());
	}
	
	public void apiCallLog(Object caller, String method, Object argument) {
		logger.info("API call {}.{}({})", Commons.classShortName(caller), method, argument);
	}

	
	
}
