/*
 * Health probe that the system monitor polls until it reports available.
 */
package com.eltenix.platform.system;

public interface SystemMonitorComponent {
	boolean isAvailable();

}
