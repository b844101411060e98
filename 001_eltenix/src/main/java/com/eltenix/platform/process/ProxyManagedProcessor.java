/*
 * Adapts any object with methods named start and stop into a ManagedProcessor by calling those
 * methods through ReflectUtils. The run state comes from the delegate's running property when it
 * can be read, and otherwise from a local flag that start and stop update. asManagedProcessors
 * uses this class to turn a mixed module list into ManagedProcessor instances.
 */
package com.eltenix.platform.process;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.ReflectUtils;

import java.util.List;

public class ProxyManagedProcessor implements ManagedProcessor {
	private Object delegate = null;
	/**
	 * Fallback run state for isRunning; it starts true, so a new proxy whose delegate has no
	 * readable running property reports stopped until start is called.
	 */
	boolean stopped = true;
	
	final static String METHOD_STOP = "stop";
	final static String METHOD_START = "start";
	final static String METHOD_RUNNING = "running";

	String stopMethod = METHOD_STOP;
	String startMethod = METHOD_START;
	String checkMethod = METHOD_RUNNING;
	
	public ProxyManagedProcessor(Object delegate) {
		super();
	
		validateModule(delegate, true);
		this.delegate = delegate;
	}

	/**
	 * Checks only the default names stop and start, not names set later through setStopMethod or
	 * setStartMethod.
	 */
	public static boolean validateModule(Object delegate, boolean throwOnError) {
		boolean status = ReflectUtils.hasMethod(delegate.getClass(), METHOD_STOP)
				&& ReflectUtils.hasMethod(delegate.getClass(), METHOD_START);
		if (!status && throwOnError) {
			throw new GKRuntimeException("Invalid object target for ManagedObject Proxy");
		}
		return status;
	}

	public void stop()
	{
		ReflectUtils.invokeMethod(delegate, getStopMethod());
		stopped = true;
	}

	public void start()
	{
		ReflectUtils.invokeMethod(delegate, getStartMethod());
		stopped = false;
	}
	
	public boolean isRunning()
	{
		boolean result = false;
		try {
			// Any exception here, including a null property value failing to unbox, falls back to
			// the local stopped flag.
			result = (Boolean)ReflectUtils.getProperty(delegate, getCheckMethod());
		} catch (Exception e)
		{
			result = !stopped;
		}
		return result;
	}

	public static List<ManagedProcessor> asManagedProcessors(List<? extends Object> modules) {
		List<ManagedProcessor> result = CollectionUtils.newList();
		for (Object module : modules) {
			if (module instanceof ManagedProcessor) {
				result.add((ManagedProcessor) module);
			} else {
				// Passing true makes an invalid module throw GKRuntimeException, so this test
				// never sees false and one unsupported module aborts the whole conversion instead
				// of being skipped.
				if (ProxyManagedProcessor.validateModule(module, true)) {
					result.add(new ProxyManagedProcessor(module));
				}
			}
		}
		return result;
	}

	public String getStopMethod() {
		return stopMethod;
	}

	public void setStopMethod(String stopMethod) {
		this.stopMethod = stopMethod;
	}

	public String getStartMethod() {
		return startMethod;
	}

	public void setStartMethod(String startMethod) {
		this.startMethod = startMethod;
	}

	public String getCheckMethod() {
		return checkMethod;
	}

	public void setCheckMethod(String checkMethod) {
		this.checkMethod = checkMethod;
	}
}
