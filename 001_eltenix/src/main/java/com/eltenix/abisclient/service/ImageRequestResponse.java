/*
 * Response holding an exported image set keyed by finger number with per-finger resolution, from
 * which finger lists, blobs and ImageData are read.
 */
package com.eltenix.abisclient.service;

import com.eltenix.abisclient.ImageBlob;
import com.eltenix.abisclient.ImageData;
import com.eltenix.abisclient.ext.ImageWrapperSet;

public class ImageRequestResponse extends ABISResponse {

	ImageWrapperSet imageWrapper;
	
	/**
	 * @return the imageWrapper
	 */
	public ImageWrapperSet getImageWrapper() {
		return imageWrapper;
	}

	/**
	 * @param imageWrapper the imageWrapper to set
	 */
	public void setImageWrapper(ImageWrapperSet imageWrapper) {
		this.imageWrapper = imageWrapper;
	}

	
	/**
	 * Lists the finger keys in the set's iteration order, or returns null when no set has been
	 * attached.
	 */
	public int[] getFingers() {
		if (imageWrapper == null) {
			return null;
		}
		int nFingers = imageWrapper.size();
		int[] result = new int[nFingers];
		int i = 0;
		for (int fn : imageWrapper.keySet()) {
			result[i++] = fn;
		}
		return result;
	}

	
	/**
	 * Requires imageWrapper to be set, as do getImageBlob and getImageData.
	 */
	public int getResolution() {
		return imageWrapper.getResolution();
	}
	
	public ImageBlob getImageBlob(int finger) {
		return imageWrapper.get(finger);
	}
	
	/**
	 * Pairs the blob's encoding and format with that finger's own resolution instead of the
	 * set-wide one.
	 */
	public ImageData getImageData(int finger) {
		ImageBlob blob = getImageBlob(finger);
		int resolution = imageWrapper.getResolution(finger);
		return new ImageData(blob.getImageEncoding() , blob.getImageFormat() , resolution);
	}
	
}
