package com.eltenix.platform.utils;

/**
 * setName does nothing by default, so override both to keep names.
 */
public interface NamedObject {
	
	/**
	 * Get the friendly name of the object; default is to return short class name
	 */
	default String getName() {
		return Commons.classShortName(this);
	}
	
	/**
	 * Set the name; default does nothing
	 */
	default void setName(String name){
		
	}

}
