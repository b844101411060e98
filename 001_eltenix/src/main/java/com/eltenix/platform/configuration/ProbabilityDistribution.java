/*
 * Declares natively implemented distribution operations: addResult takes score and value pairs,
 * and the getters return lists sized by a bin count. The native handle behind every call is
 * created and released through the protected init and handle methods.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.NativeWrapperObject;

import java.util.List;

public class ProbabilityDistribution extends NativeWrapperObject {

	public native void addResult(double score, double value);

	public native List<Double> getProbabilityDensity(int bins);
	
	public native List<Double> getCumulativeDistribution(int bins, boolean front);

	public native List<Double> getRawDistribution();

	public native String toString();
	
	protected native void init(int bins, double min, double max);
	
	protected native void initByPDF(List<Double> density, double min, double max);
	
	protected native void initHandle();
	
	protected native void closeHandle();
}
