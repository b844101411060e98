/*
 * Static helpers that move between BufferedImage objects and flat byte arrays of 8-bit gray
 * pixels, one byte per pixel, plus conversion and scaling done by redrawing. createBufferedImage
 * with a byte array and getImageData with a single image are the two directions of that mapping.
 */
package com.eltenix.platform.utils;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

public class ImageDataUtils {

	/**
	 * The byte buffer fits only a single-band byte raster such as TYPE_BYTE_GRAY; other raster
	 * types need a different element array.
	 */
	public static byte[] getImageData(BufferedImage image, int x, int y, int width, int height) {
		byte[] data = new byte[width * height];
		image.getRaster().getDataElements(x, y, width, height, data);
		return data;
	}

	public static BufferedImage createBufferedImage(int wd, int ht) {
		// Every pixel is set to 0xff, which is white in an 8-bit gray image.
		return createBufferedImage(wd, ht, (byte) 0xff);
	}

	public static BufferedImage createBufferedImage(int wd, int ht, byte value) {
		byte[] pixels = new byte[wd * ht];
		for (int ix = 0; ix < pixels.length; ix++)
			pixels[ix] = value;
		return createBufferedImage(wd, ht, pixels);
	}

	public static BufferedImage createBufferedImage(int wd, int ht, byte[] pixels) {
		BufferedImage result = new BufferedImage(wd, ht, BufferedImage.TYPE_BYTE_GRAY);
		byte[] resultPixels = ((DataBufferByte) result.getRaster().getDataBuffer()).getData();
		int imageSize = wd * ht;
		// Exactly wd * ht bytes are copied: a shorter array makes arraycopy throw
		// IndexOutOfBoundsException, and extra bytes are ignored. For wd 3 and ht 2, index 4 lands
		// at pixel (1,1).
		System.arraycopy(pixels, 0, resultPixels, 0, imageSize);

		return result;
	}

	public static byte[] getImageData(BufferedImage srcImage) {
		if (srcImage == null)
			return null;
		byte[] pixels = null;
		BufferedImage image = null;
		// A gray source is used directly, so the returned array is that image's own backing
		// storage and writing to it changes the image. Any other type is first redrawn into a new
		// gray image, which yields a converted copy.
		if (srcImage.getType() == BufferedImage.TYPE_BYTE_GRAY)
			image = srcImage;
		else {
			image = createBufferedImage(srcImage, BufferedImage.TYPE_BYTE_GRAY);
		}

		DataBufferByte buffer = (DataBufferByte) image.getRaster().getDataBuffer();
		pixels = buffer.getData();
		return pixels;
	}

	public static BufferedImage affineScaleImage(BufferedImage srcImage, double scaleFactor) {
		// Sizes truncate toward zero, so scaling a 101-pixel side by 0.5 gives 50; a result of 0
		// makes the BufferedImage constructor throw.
		int wd = (int) (scaleFactor * srcImage.getWidth());
		int ht = (int) (scaleFactor * srcImage.getHeight());
		int imageType = srcImage.getType();
		BufferedImage tgtImage = new BufferedImage(wd, ht, srcImage.getType());
		Graphics2D graphics = (Graphics2D) tgtImage.getGraphics();
		AffineTransform xform = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);
		graphics.drawImage(srcImage, xform, null);

		return tgtImage;
	}

	/**
	 * Redraws the source at its own size into a new image of imageType, letting Graphics2D convert
	 * the colour model; the identity transform keeps pixels in place.
	 */
	public static BufferedImage createBufferedImage(BufferedImage srcImage, int imageType) {
		BufferedImage tgtImage = new BufferedImage(srcImage.getWidth(), srcImage.getHeight(), imageType);
		Graphics2D graphics = (Graphics2D) tgtImage.getGraphics();
		AffineTransform xform = AffineTransform.getScaleInstance(1, 1);
		graphics.drawImage(srcImage, xform, null);

		return tgtImage;
	}
}
