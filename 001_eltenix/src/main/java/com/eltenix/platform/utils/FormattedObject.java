/*
 * Implementations write themselves once, in format; the default methods reuse that for a file,
 * through a fresh formatter closed afterwards, or for a returned string.
 */
package com.eltenix.platform.utils;

import java.io.IOException;

public interface FormattedObject
{
	void format(ObjectFormatter formatter);

	default void formatToFile(String fileName) throws IOException
	{
		ObjectFormatter formatter = new ObjectFormatter();
		formatter.setOutputFile(fileName);
		format(formatter);
		formatter.close();
	}

	default String formatToString() 
	{
		ObjectFormatter formatter = new ObjectFormatter();
		format(formatter);
		return formatter.toString();
	}
}
