package com.eltenix.platform.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps numeric constants to their names and back.
 * 
 *
 */
public interface ConstantDescriptor {
	/**
	 * Shared registry for all modules, filled through ConstantDescriptors.register; it is a plain
	 * HashMap with no locking.
	 */
	static Map<String, ConstantDescriptor> map = new HashMap<String, ConstantDescriptor>();
	 String getConstantName(long constantValue);
	 long getConstantForName(String constantName);
}
