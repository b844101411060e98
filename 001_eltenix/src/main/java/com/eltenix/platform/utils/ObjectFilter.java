package com.eltenix.platform.utils;

/**
 * Filter for objects; 
 */
public interface ObjectFilter<E> {
	
	/**
	 * Return true if to be included in subset 
	 */
	public boolean acceptObjectFilter(E score);

}
