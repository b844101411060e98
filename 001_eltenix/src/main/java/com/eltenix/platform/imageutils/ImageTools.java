package com.eltenix.platform.imageutils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JNI wrapper for image-processing methods
 * 
 *
 */
public class ImageTools {

	static Logger logger = LoggerFactory.getLogger(ImageTools.class);
	static boolean flgLoaded=false;
	private static final String LibraryName = "ImageToolsJNI";
	static ImageTools instance;
	static {
		// Runs when the class is first used; if the library cannot be loaded, class initialization
		// fails and every later use of ImageTools fails too.
		checkLibraryLoaded();
		instance = new ImageTools();
		
	}
	
	public static void init() {
		// Calling this triggers the static block, which has already loaded the library, so this
		// check normally finds the flag set and does nothing.
		checkLibraryLoaded();
	}
	
	public static ImageTools getInstance() {
		return instance;
	}
	
	
	/**
	 * Encode the image pixels into the given format
	 * @param image
	 * @param contentType
	 * @return
	 */
	public byte[] encodeImageData(ImageDataStruct image, String contentType) {
		
		// Only width, height and pixels are passed; the struct's resolution does not reach the
		// encoder.
		byte[] pngData = encodeImageData(image.getWidth(), image.getHeight(), image.getPixels(), contentType);
		
		return pngData;
		
	}
	
	

	/**
	 * Encode the raw pixel data of the given dims into the given format
	 * @param width
	 * @param height
	 * @param data
	 * @param contentType
	 * @return
	 */
	public native byte[] encodeImageData(int width, int height, byte[] data, String contentType);
	
	/**
	 * Decode the encoded image data into an image struct
	 * @param imageData
	 * @param contentType
	 * @return
	 */
	public native ImageDataStruct decodeImageData(byte[] imageData,String contentType );
	
	/**
	 * Get just the image size metadata from the image, without reading the pixel data.
	 * @param imageData
	 * @param contentType
	 * @return a struct with the size fields filled in.
	 */
	public ImageDataStruct decodeImageSize(byte[] imageData,String contentType ) {
		
		// Starts with width and height 0 and resolution 500; the native call fills this struct in
		// place.
		ImageDataStruct result = new ImageDataStruct();
		
		decodeImageSize(imageData,contentType, result);
		
		return result;
	}
	
	
	private native void decodeImageSize(byte[] imageData,String contentType, ImageDataStruct result);
	
	
	/**
	 * Rescale images based on the updated scale given
	 * @param image
	 * @param newScale
	 */
	public native void rescaleImage(ImageDataStruct image, int newScale);
	

	

	/**
	 * Compute the distance (match score) of the two images.
	 * @param image1
	 * @param image2
	 * @return the distance
	 */
	public double getImageDistance(ImageDataStruct image1, ImageDataStruct image2) {
		// Same as the longer overload with ratio 1.0 and sample rate 4.
		return getImageDistance(image1, image2, 1.0,4);
	}
	
	/**
	 * Compute the distance (match score) of the two images.
	 * @param image1
	 * @param image2
	 * @param ratioX
	 * @param sampleRateX
	 * @return the distance
	 */
	public double getImageDistance(ImageDataStruct image1, ImageDataStruct image2,  double ratioX, int sampleRateX) {
		
		// The last three arguments are fixed at 250, -1.0 and -1 for every caller of this
		// overload.
		return getImageDistance(image1, image2,ratioX, sampleRateX, 250, -1.0, -1);
	}
	
	
	/**
	 * Compute the distance (match score) of the two images.
	 * 
	 * @param image1
	 * @param image2
	 * @return the distance
	 * 
	 */
	public native double getImageDistance(ImageDataStruct image1, ImageDataStruct image2, double ratioX, int sampleRateX,
			int dimX, double idma, int printLevel);
	
		
	private static void checkLibraryLoaded()  {
		if(!flgLoaded) {
			logger.info("Loading library ImageToolsJNI");
			System.loadLibrary("ImageToolsJNI");
			logger.info("ImageToolsJNI load complete");
			// The flag is set before initCPP runs, so a later call does not retry initCPP if it
			// throws.
			flgLoaded=true;
			initCPP();
		}		
	}

	
	/**
	 * Initialise the native library
	 */
	private static native void initCPP();
}
