package com.eltenix.platform.utils;

/**
 * In application we sometimes also like to use string constant to represent other constants for
 * 	presentation or storage, including integer, long, short etc.
 * This class supports the registration of a module with its properties to allow reverse mapping
 * 
 *
 */
public class ConstantDescriptors {
	
	static ConstantDescriptor defaultDescriptor = new DefaultConstantDescriptor();
	
	/**
	 * A second registration under the same module name replaces the first.
	 */
	public static void register(String module, ConstantDescriptor descriptor) {
		ConstantDescriptor.map.put(module,descriptor);
	}
	
	/**
	 * Never returns null: every unregistered module shares the one default descriptor.
	 */
	public static ConstantDescriptor getDescriptor(String moduleName) {
		ConstantDescriptor descriptor = ConstantDescriptor.map.get(moduleName);
		if (descriptor == null ) {
			descriptor = defaultDescriptor;
		}
		return descriptor;
	}

}
