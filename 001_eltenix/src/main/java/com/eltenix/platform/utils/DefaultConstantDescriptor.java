/*
 * Names are plain decimal text, e.g. "42" maps to 42; non-numeric names throw
 * NumberFormatException.
 */
package com.eltenix.platform.utils;

public class DefaultConstantDescriptor implements ConstantDescriptor  {

	@Override
	public long getConstantForName(String name) {
		return Long.valueOf(name);
	}

	@Override
	public String getConstantName(long value) {
		return String.valueOf(value);
	}

}
