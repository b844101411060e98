/*
 * Turns a ratio into an RGB colour by placing it on a slice of the HSB hue circle. getSpectralHue
 * computes floor + ratio * range, and HSBtoRGB packs the result through java.awt.Color. Two
 * presets share this path: a wide rainbow span in the RB fields and a narrow traffic-light span in
 * the TL fields. Both sit in public static fields that each call reads afresh, so writing to them
 * changes all later colours. An older method instead blends between twelve fixed HSB stops, and
 * HSBValue does that blending.
 */
package com.eltenix.platform.gui;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.ImageUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

public class ColorUtils 
{

	/**
	 * Traffic-light span covers hues 0.06 to 0.26; for example, ratio 0.5 gives 0.5 * 0.20 + 0.06
	 * = 0.16.
	 */
	public static float SpectralFloorTL = 0.06f;
	public static float SpectralRangeTL = 0.20f;
	
	/**
	 * Rainbow span covers hues 0 to 0.85, so ratio 1 stops short of hue 1.0, which Color treats as
	 * the same colour as hue 0.
	 */
	public static float SpectralFloorRB = 0.0f;
	public static float SpectralRangeRB = 	0.85f;
	
	
	/**
	 * Demo that shows a red swatch, then 100 swatches for ratios 0.00 to 0.99 built by
	 * ImageUtils.getSpectralColor with the traffic-light span.
	 */
	public static void main(String[] args) 
	{
		BufferedImage test = ImageUtils.createRGBImage(100, 100,Color.red);
		ImageUtils.showImage(test);
		
		
		double saturation = 1;
		double brightness = 1;
		ImageUtils. DefaultBrightness = 1;
		ImageUtils. DefaultSaturation = 0.95f;
		
		
		List<BufferedImage> imageList = CollectionUtils.newList();
		for (int ix = 0 ; ix < 100 ; ix++)
		{
			float value =  ix * 0.01f;
			
			int rgb = ImageUtils.getSpectralColor(value, SpectralFloorTL, SpectralRangeTL);
			
			BufferedImage image = ImageUtils.createRGBImage(100, 100,new Color(rgb));
			imageList.add(image);
		}
		
		ImageUtils.showImageList(imageList,"Rainbow colors " + saturation +"/" + brightness,10,10,0.20);
	}
	
	/**
	 * Holds one colour as float hue, saturation and brightness so that two colours can be blended
	 * component by component.
	 */
	public static class HSBValue
	{
		float hue;
		float saturation;
		float brightness;
		public HSBValue(double hue2,double saturation2,double brightness2) 
		{
			hue = (float)hue2;
			saturation = (float)saturation2;
			brightness = (float) brightness2;
		}
		public int getRGBValue() 
		{
			return Color.HSBtoRGB(hue,saturation,brightness);
		}
		public static HSBValue interpolate(HSBValue value1, HSBValue value2, float range) 
		{
			float hue = interpolateValue(value1.hue,value2.hue,range);
			float saturation = interpolateValue(value1.saturation,value2.saturation,range);
			float brightness = interpolateValue(value1.brightness,value2.brightness,range);
			
			return new HSBValue(hue, saturation, brightness);
		}
		/**
		 * Linear blend where range 0 returns value1 and range 1 returns value2; for example, 0.25
		 * between 1 and 0.5 gives 0.75 * 1 + 0.25 * 0.5 = 0.875.
		 */
		static float interpolateValue(float value1, float value2, float range) 
		{
			return (1-range)*value1 + range * value2;
					
		}
	}
	
	/**
	 * Twelve stops, each row read by getHSBRainbow as hue, saturation, brightness in that order.
	 */
	static float[][] rainbow = new float[][]
	{
		{1,0.5f,0.5f},
		{1,0.75f,0.5f},
		{1,1,0.5f},
		{0.75f,1,0.5f},
		{0.5f,1,0.5f},
		{0.5f,1,0.75f},
		{0.5f,1,1f},
		{0.5f,0.75f,1f},
		{0.5f,0.5f,1f},
		{0.75f,0.5f,1f},
		{1f,0.5f,1f},
		{1f,0.5f,0.75f}
	};



	static HSBValue hsbRainbow[] = null;
	



	/**
	 * Builds the HSBValue array from rainbow on the first call and returns that cached array
	 * afterwards, so edits to rainbow made later have no effect.
	 */
	static HSBValue[]	getHSBRainbow()
	{
		if ( hsbRainbow == null)
		{

			int nValues = rainbow.length;
			hsbRainbow  = new HSBValue[nValues];
			for (int ix = 0 ; ix < nValues ; ix++)
			{
				float[] hsbArray = rainbow[ix];
				HSBValue hsbValue = new HSBValue(hsbArray[0],hsbArray[1],hsbArray[2]);
				hsbRainbow[ix] = hsbValue;
			}
		}
		
		return(hsbRainbow);
		
	}

	/**
	 * Normalises value against the bounds before colouring; for example, 7 with bounds 5 and 9
	 * gives ratio 0.5. With equal bounds the float division yields infinity or NaN rather than
	 * throwing.
	 */
	public static int  getColorEncoding(float value,float lower, float upper) 
	{
		
		return getRainbowColor((value - lower) / (upper-lower));
	}

	
	public static int  getRainbowColor(double ratio)
	{
		
		return(getRainbowColor(ratio,1,1));
	}
	
	/**
	 * Copied from the RB fields once, when the class initialises; later writes to SpectralFloorRB
	 * or SpectralRangeRB do not reach these fields.
	 */
	public static float SpectralRange =  SpectralRangeRB;
	public static float SpectralFloor =  SpectralFloorRB;
	
	
	public static int  getSpectralColor(double ratio,double floor,double range) 
	{
		float hue = getSpectralHue(ratio,floor,range);			// spectral spread
		
		return(HSBtoRGB(hue,1.0,1.0));
	}
	
	/**
	 * Reads the RB fields on each call; for example, ratio 0.5 gives hue 0.425 before saturation
	 * and brightness are applied.
	 */
	public static int  getRainbowColor(double ratio, double saturation, double brightness)
	{
		return(HSBtoRGB(getSpectralHue(ratio,SpectralFloorRB,SpectralRangeRB),(float)saturation,(float)brightness));
	}
	
	public static int  getTrafficLightColor(double ratio, double saturation, double brightness) 
	{
		
		return(HSBtoRGB(getSpectralHue(ratio,SpectralFloorTL, SpectralRangeTL),(float)saturation,(float)brightness));
	}

	/**
	 * Color.HSBtoRGB discards the whole-number part of the hue, so hues above 1 wrap around the
	 * circle, and the packed int carries alpha 0xFF in its top byte.
	 */
	public static int HSBtoRGB(double hue,double saturation,double brightness)
	{
		return(Color.HSBtoRGB((float)hue,(float)saturation,(float)brightness));
	}

	public static float  getSpectralHue(double ratio,double spectralFloor, double spectralRange)
	{
		return((float)(ratio * spectralRange + spectralFloor));
	}
	
	/**
	 * Maps the ratio to a fractional position among the stops; for example, ratio 0.5 gives index
	 * 5.5, which blends stops 5 and 6 equally.
	 */
	public static int getRainbowColorOld(float ratio) 
	{

		HSBValue[] hsbValues = getHSBRainbow();
		
		int nValues = hsbValues.length;
		
		float index = ratio * (nValues-1);
		int lower = (int)Math.floor(index);
		
	
		HSBValue hsbValue = null;
		// An index from 0 up to just under 1 returns the first stop unblended, and a lower value
		// of 11, as ratio 1 gives, returns the last stop; 11 equals rainbow.length - 1 for the
		// current twelve rows.
		if ( lower == 0 )
			hsbValue = hsbValues[0];
		else
		if ( lower == 11 ) 
			hsbValue = hsbValues[nValues-1];
		else
		{
			int upper = lower+1;
			
			float range = index - lower;
			
			HSBValue hsbLower= hsbValues[lower];
			HSBValue hsbUpper = hsbValues[upper];
			
			hsbValue = HSBValue.interpolate(hsbLower, hsbUpper, range);
		}
		
		return(hsbValue.getRGBValue());
	}
	
	
}
