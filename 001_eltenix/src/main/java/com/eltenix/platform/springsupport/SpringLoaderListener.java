/*
 * Bean callback that SpringComponentsPostProcessor invokes after loading; the default does
 * nothing.
 */
package com.eltenix.platform.springsupport;

public interface SpringLoaderListener
{
	default void onLoadComplete()
	{
	}
}
