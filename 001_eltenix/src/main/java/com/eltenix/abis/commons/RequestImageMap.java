/*
 * Wraps a map from finger index to encoded image bytes, along with the format of those bytes, and
 * compares two such maps finger by finger. isEqualImage is the core test: when the formats match
 * it compares raw bytes, and otherwise it decodes both images and scores their pixels against a
 * threshold shared by all instances. compareDifferences builds an ImageDifferenceMap from two
 * maps, while isEqual and isUpdateEqual answer for all fingers or for any finger; checkEqual picks
 * between the last two.
 */
package com.eltenix.abis.commons;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.ImageUtils;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstracts a request image map to provide core services
 *
 */
public class RequestImageMap 
{
	private static final int DefaultImageResolution = 500;
	static Logger logger = LoggerFactory.getLogger(RequestImageMap.class);
	String format;
	/**
	 * Static, so setSimilarityThreshold changes the cutoff for every instance at once.
	 */
	static double similarityThreshold = 25;
	Map<Integer,byte[]> imageMap;
	private int resolution = DefaultImageResolution;
	

	
	/**
	 * Default constructor
	 */
	public RequestImageMap()
	{
	}
	
	public RequestImageMap(Map<Integer, byte[]> imageMap, String format) 
	{
		this(imageMap,format,DefaultImageResolution);
	}
	
	public RequestImageMap(Map<Integer, byte[]> imageMap, String format,int resolution)
	{
		this.setImageMap(imageMap);
		this.setFormat(format);
		this.setResolution(resolution);
	}
	
	public int getResolution() {
		return resolution;
	}
	
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public static double getSimilarityThreshold() {
		return similarityThreshold;
	}
	
	/**
	 * Default similarity threshold computed over image pixel differences
	 * @param similarityThreshold
	 * @see #compareImages(BufferedImage, BufferedImage)
	 */
	public static void setSimilarityThreshold(double similarityThreshold) {
		RequestImageMap.similarityThreshold = similarityThreshold;
	}
	
	public Map<Integer, byte[]> getImageMap() {
		return imageMap;
	}
	
	public void setImageMap(Map<Integer, byte[]> imageMap) {
		this.imageMap = imageMap;
	}
	
	
	
	public BufferedImage getBufferedImage(int finger)
	{
		byte[] imageData = this.imageMap.get(finger);
		try 
		{
			// A missing finger and a decoding failure both yield null, which compareImages then
			// treats as not equal.
			return (imageData == null) ? null:ImageUtils.bufferedImageFromData(imageData, this.getFormat());
		} 
		catch (Exception e) 
		{
			return null;
		}
	}

	public boolean isEqualImage(RequestImageMap imageMap,int finger)
	{
		boolean status;
		// If isNullContainer reports either side's map as null or empty, the finger counts as
		// different and no image is inspected.
		if (!this.isNull() && !imageMap.isNull())
		{
			// Matching formats, including both null, lead to a byte-for-byte check, so two
			// encodings of the same picture with different bytes compare unequal.
			if (this.sameFormat(imageMap)) 
			{
				byte[] image1 = this.imageMap.get(finger);
				byte[] image2 = imageMap.getImageMap().get(finger);
				status = this.sameData(image1, image2);
			}
			else {
				BufferedImage image1 = this.getBufferedImage(finger);
				BufferedImage image2 = imageMap.getBufferedImage(finger);
				status = compareImages(image1, image2);
			}
		}
		else {
			status = false;
		}

		return status;
	}
	
	public boolean isNull()
	{
		return CollectionUtils.isNullContainer(this.imageMap);
	}

	private boolean compareImages(BufferedImage image1, BufferedImage image2) 
	{
		if (image1 != null && image2 != null) {
			// Images of different sizes are rejected before any score is computed.
			if (image1.getWidth() != image2.getWidth() || image1.getHeight() != image2.getHeight()) {
				logger.warn("cannot compare images with different dimensions");
				return false;
			}
			else if (image1 != null && image2 != null) {
				ImageUtils.compare(image1, image2);
				double score = ImageUtils.compareImages(image1, image2);
				// With the default threshold of 25, a score of 10 passes, while 25, 30 or any
				// negative score fails.
				return (score >= 0 && score < RequestImageMap.getSimilarityThreshold());
			}
		}
		
		return false;
	}

	private boolean sameData(byte[] data1, byte[] data2) 
	{
		// A null array on either side means not equal, even when both are null.
		if (data1 != null && data2 != null)
		{
			return Commons.arrayEquals(data1, data2);
		}
		else {
			return false;
		}
	}
	
	public boolean sameIndices(RequestImageMap imageMap)
	{
		// Compares key sets, so both maps must hold exactly the same finger indices, regardless of
		// order.
		return this.getIndices().equals(imageMap.getIndices());
	}
	
	public Collection<Integer> getIndices()
	{
		return this.imageMap.keySet();
	}
	
	public boolean sameFormat(RequestImageMap imageMap)
	{
		String format1 = this.getFormat();
		String format2 = imageMap.getFormat();
		boolean status;
		if (format1 != null && format2 != null) 
		{
			status = format1.equals(format2);
		}
		else {
			status = (format1 == null && format2 == null);
		}
		return status;
	}
	  
	/**
	 * Compares all fingers present in the image map; a null map (a request without images) has no fingers
	 */
	public static ImageDifferenceMap compareDifferences(RequestImageMap imageMap1,RequestImageMap imageMap2)
	{
		ImageDifferenceMap result = new ImageDifferenceMap();
		
		Collection<Integer> indices1 = (imageMap1 == null) ? Collections.emptyList() : imageMap1.getIndices();
		Collection<Integer> indices2 = (imageMap2 == null) ? Collections.emptyList() : imageMap2.getIndices();
		// Fingers in the intersection get Equal or Different from isEqualImage, and those from
		// each complement call are tagged LeftOnly or RightOnly; a null argument contributes no
		// fingers.
		Collection<Integer> cIndices = CollectionUtils.intersection(indices1, indices2);
		List<Integer> leftOnly = CollectionUtils.complement(indices1, indices2);
		List<Integer> rightOnly = CollectionUtils.complement(indices2, indices1);
		
		leftOnly.forEach(i -> {
			result.put(i.intValue(), ImageDifferenceMap.DiffStatus.LeftOnly);
		});

		rightOnly.forEach(i -> {
			result.put(i.intValue(), ImageDifferenceMap.DiffStatus.RightOnly);
		});

		for (int finger : cIndices)
		{
			boolean isEqual = imageMap1.isEqualImage(imageMap2, finger);
			result.put(finger, isEqual);
		}
		
		return result;
	}
	
	public boolean isUpdateEqual(RequestImageMap imageMap)
	{
		boolean status = false;
		// Iterates the other map's fingers and stops at the first one that matches; if the other
		// map has no fingers, the result is false.
		for (int finger : imageMap.getIndices())
		{
			status = this.isEqualImage(imageMap, finger);
			if (status) break;
		}
		return status;
	}
	
	public boolean isEqual(RequestImageMap imageMap)
	{
		// Both maps must hold the same fingers and every finger must match; two empty key sets
		// pass without any image check.
		boolean status = this.sameIndices(imageMap);
		if (status) {
			for (int finger : this.getIndices())
			{
				status = this.isEqualImage(imageMap, finger);
				if (!status) break;
			}
		}
		
		return status;
	}

	public boolean checkEqual(RequestImageMap other, boolean partial)
	{
		// partial selects the any-finger test, otherwise the all-fingers test.
		return (partial) ? 
				this.isUpdateEqual(other):
					this.isEqual(other);
	}
}
