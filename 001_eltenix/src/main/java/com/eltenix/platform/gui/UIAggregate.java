/*
 * Contract for objects that expose an AWT Component through getComponent.
 */
package com.eltenix.platform.gui;

import java.awt.Component;

public interface UIAggregate {
	public Component getComponent();
}
