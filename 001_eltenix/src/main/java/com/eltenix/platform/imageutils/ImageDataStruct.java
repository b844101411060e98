package com.eltenix.platform.imageutils;

/**
 * Image-data wrapper.
 *
 */
public class ImageDataStruct {
	public int height;
	public int width;
	public byte[] imageData;
	/**
	 * Default used only by the no-arg constructor; the other two constructors always overwrite it.
	 */
	public int resolution=500;
	public ImageDataStruct() {
		super();
	}
	
	public ImageDataStruct(int width, int height, byte[] pixels) {
		// Passes resolution 0, so structs built this way report 0 rather than 500.
		this(width, height, pixels, 0);
	}
	public ImageDataStruct(int width, int height, byte[] pixels, int resolution) {
		this.width=width;
		this.height=height;
		this.imageData=pixels;
		this.setResolution(resolution);
	}
	
	

	/**
	 * Check whether this object is the same size as the provided obj
	 * @param other
	 * @return
	 */
	public boolean isSameSize(ImageDataStruct other) {
		
		// Compares width and height only; pixel data and resolution are ignored. Throws if other
		// is null.
		return (getWidth()==other.getWidth() && getHeight()==other.getHeight());
	}
	
	/**
	 * Get the image height
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * Set the image height
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * Get the image width
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * Set the image width
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Get the image pixel data
	 * @return the pixels
	 */
	public byte[] getPixels() {
		return imageData;
	}
	/**
	 * Set the image pixel data
	 * @param pixels the pixels to set
	 */
	public void setPixels(byte[] pixels) {
		this.imageData = pixels;
	}

	/**
	 * Get the image resolution
	 * @return the resolution
	 */
	public int getResolution() {
		return resolution;
	}

	/**
	 * Set the image resolution
	 * @param resolution the resolution to set
	 */
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
}
