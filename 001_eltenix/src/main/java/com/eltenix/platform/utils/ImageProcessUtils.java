/*
 * Gives Java access to native image routines: encoding and decoding the formats ImageData hands
 * over, and a Sobel-based sharpness score. The static initializer loads and initialises the native
 * library, so the first use of any member triggers it, and init exists only to force that step
 * earlier.
 */
package com.eltenix.platform.utils;

import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageProcessUtils {

	static Logger logger = LoggerFactory.getLogger(ImageProcessUtils.class);

	private static final String ImageAnalyzerLib = "ImageProcessJNI";

	static boolean flgInit = false;

	static {
		// If System.loadLibrary throws, the error escapes class initialisation, and later uses of
		// the class fail with NoClassDefFoundError.
		initLibrary();

	}

	private static void initLibrary() {
		// flgInit is set only after both the load and the native initialisation succeed.
		if (flgInit == false) {
			logger.info("Loading library " + ImageAnalyzerLib);
			System.loadLibrary(ImageAnalyzerLib);
			logger.info("Library " + ImageAnalyzerLib + " successfully loaded");

			// This must run after the load, since the native method cannot be linked before the
			// library is present.
			initCPPLibrary();
			flgInit = true;
		}
	}

	public static void init() {
		// do nothing. Just call for class initialization.
	}

	private static native void initCPPLibrary();

	public static native byte[] encodeImage(ImageData imageData, String format);

	public static native ImageData decodeImage(byte[] imageData, String format);

	public static double getSobelSharpScore(BufferedImage bImage) {
		// The image is wrapped as ImageData through its pixel conversion before the native call.
		ImageData imageData = new ImageData(bImage);
		return getSobelSharpScore(imageData);
	}

	public static native double getSobelSharpScore(ImageData imageData);
}
