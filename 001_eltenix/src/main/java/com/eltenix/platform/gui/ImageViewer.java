/*
 * Contract for objects that can be handed a BufferedImage as their source.
 */
package com.eltenix.platform.gui;

import java.awt.image.BufferedImage;

public interface ImageViewer {
	public void setSourceImage(BufferedImage image);

}
