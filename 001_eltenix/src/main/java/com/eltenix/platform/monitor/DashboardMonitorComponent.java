/*
 * Runtime-visible type annotation giving a dashboard page, packet names, refresh period, tags and
 * fields; each element defaults to empty or zero.
 */
package com.eltenix.platform.monitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DashboardMonitorComponent {
	String[] packetNames() default {};
	String pageName() default "";
	int refreshPeriod() default 0;
	String[] tags() default {};
	String[] fields() default {};
	
}
