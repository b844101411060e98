/*
 * Runtime-visible marker for a field or getter exported as a dashboard tag, with an optional tag
 * name.
 */
package com.eltenix.platform.monitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD,ElementType.METHOD })
public @interface MonitorTag {
	
	String tagName() default "";
	
}
