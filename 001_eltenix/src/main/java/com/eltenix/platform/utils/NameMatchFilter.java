package com.eltenix.platform.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the names (of files or directories) that match a regular expression
 */
class NameMatchFilter implements FilenameFilter {

	Pattern pattern;

	public NameMatchFilter(String regex) {
		this(regex, false);
	}

	public NameMatchFilter(String regex, boolean caseInsensitive) {
		pattern = Pattern.compile(regex, caseInsensitive ? Pattern.CASE_INSENSITIVE : 0);
	}

	@Override
	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
	}

}
