/*
 * Accepts a file name only when every wrapped filter accepts it, stopping at the first refusal;
 * with no filters it accepts everything.
 */
package com.eltenix.platform.utils;

import java.io.File;
import java.io.FilenameFilter;

class AndFileFilter implements FilenameFilter {


	boolean result = true;
	FilenameFilter[] filters;

	public AndFileFilter(FilenameFilter... filters) {
		super();
		this.filters = filters;
	}

	@Override
	public boolean accept(File file, String fileName) {
		boolean status = true;
		for (FilenameFilter filter : filters) {
			if ( ! filter.accept(file, fileName)) {
				status = false;
				break;
			}
		}
		return status;
	}

}
