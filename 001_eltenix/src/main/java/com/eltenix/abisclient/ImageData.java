/*
 * Holds an image as raw pixel bytes plus width, height, resolution and alignment, and converts it
 * to and from encoded formats through ImageContextSDK's native encode, decode and rescale calls.
 * Constructors either take pixels directly, via the init chain that fills in a default resolution
 * of 500 and alignment of 0, or decode an encoding and adopt the dimensions the native decoder
 * reports.
 */
package com.eltenix.abisclient;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Reference;

import java.util.List;

public class ImageData {
	/**
	 * Used as the field default and by every constructor and init overload that takes no
	 * resolution argument.
	 */
	static int DefaultResolution = 500;
	static double DefaultAlignment = 0;
	
	int width;
	int height;
	int resolution = DefaultResolution;
	double alignment;
	byte[]	pixelData;
	
	public static final String FORMAT_WSQ = "wsq";	
	public static final String FORMAT_JP2 = "jp2";
	public static final String FORMAT_PGM = "pgm";
	public static final String FORMAT_BMP = "bmp";
	
	static List<String> supportedFormats = null;
	
	public ImageData() {
		
	}
	
	public ImageData(int wd,int ht,byte[] pixdata) {
		init(wd,ht,pixdata);
	}
	
	public ImageData(int wd,int ht,byte[] pixdata,int resolution) {
		init(wd,ht,pixdata,resolution);
	}
	
	public ImageData(int wd,int ht,byte[] pixdata,int resolution,double alignment) {
		init(wd,ht,pixdata,resolution,alignment);
	}
	
	public ImageData(byte[] encoding,String format) {
		this(encoding,format,DefaultResolution);
	}
	
	public ImageData(byte[] encoding,String format,int resolution) {		
		initializeFromEncoding(encoding, format, resolution);
	}
	
	/**
	 * The native rescale returns new pixels and writes the new size into the two references, and
	 * width and height are taken from those. Resolution is set to targetResolution only after the
	 * call, so the call still sees the old resolution as its source.
	 */
	public void rescaleImage(int targetResolution) {
		Reference<Integer> width = Reference.create();
		Reference<Integer> height = Reference.create();
		pixelData = ImageContextSDK.rescaleImage(getWidth(),getHeight(), getPixelData(), getResolution(),
				targetResolution, width, height);
		this.height = height.get();
		this.width = width.get();
		this.resolution = targetResolution;
	}
	
	public native ImageData rotate(double rotation);
	public native ImageData alignFingers();
	public native SegmentationRegion getSegmentationRegion();
	public native ImageData extractSubImage(SegmentationRegion region,boolean enhance);
	
	private void init(int wd,int ht,byte[] pixdata) {
		init(wd,ht,pixdata,DefaultResolution);
	}
	
	void init(int wd,int ht,byte[] pixdata,int resolution) {
		init(wd,ht,pixdata,resolution,DefaultAlignment);
	}

	void init(int wd,int ht,byte[] pixdata,int resolution,double alignment) {
		setWidth(wd);
		setHeight(ht);
		setPixelData(pixdata);		
		setResolution(resolution);
		setAlignment(alignment);
	}

	public static List<String> getSupportedFormats() {
		// Built on first use and rebuilt whenever the list is empty. Every caller gets the same
		// list object, so a change one caller makes is seen by all.
		if ((supportedFormats == null) || (supportedFormats.size() == 0)) {
			supportedFormats = CollectionUtils.newList(new String[]{});
			supportedFormats.add(FORMAT_WSQ);
			supportedFormats.add(FORMAT_BMP);
			supportedFormats.add(FORMAT_JP2);
			supportedFormats.add(FORMAT_PGM);
		}
		return supportedFormats;		
	}
	
	/**
	 * Dimensions come from the decoder and resolution from the caller. Alignment is not touched,
	 * so a newly constructed object keeps 0.
	 */
	void initializeFromEncoding(byte[] encoding,String format,int resolution) {
		Reference<Integer> width = Reference.create();
		Reference<Integer> height = Reference.create();
		byte[] pixdata = ImageContextSDK.decodeImage(encoding,format,width,height);
		int wd = width.get();
		int ht = height.get();
		setWidth(wd);
		setHeight(ht);
		setPixelData(pixdata);		
		setResolution(resolution);
	}
	
	public byte[] asEncodedImage(String format) {
		return ImageContextSDK.encodeImage(getWidth(), getHeight(), getPixelData(), format);		
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public double getAlignment() {
		return alignment;
	}

	public void setAlignment(double alignment) {
		this.alignment = alignment;
	}

	public byte[] getPixelData() {
		return pixelData;
	}

	public void setPixelData(byte[] pixelData) {
		this.pixelData = pixelData;
	}
}
