/*
 * A single shared FilenameFilter that accepts every file name in any directory.
 */
package com.eltenix.platform.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Always returns true
 */
class NullFilter implements FilenameFilter {
	static NullFilter instance = new NullFilter();

	/**
	 * Private, so the static instance returned by getInstance is the only one created.
	 */
	private NullFilter() {
		
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return true;
	}

	/** Returns the single instance */
	public static NullFilter getInstance() {
		return instance;
	}

}
