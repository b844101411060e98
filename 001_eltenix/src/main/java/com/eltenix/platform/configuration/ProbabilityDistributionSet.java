/*
 * Declares native operations on a set of distributions addressed by finger index: adding scores,
 * applying index densities, importing a single distribution, and reading or writing files. The
 * handle behind these calls is opened and closed through the protected overrides.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.NativeWrapperObject;

import java.util.List;

public class ProbabilityDistributionSet extends NativeWrapperObject {

	public native ProbabilityDistribution getProbabilityDistribution(int fingerIndex);
	
	public native void addScore(int fingerIndex, double score, double value);
	
	public native void applyIndexDistribution(List<Double> densities);
	
	public native void exportAsCSV(String fileName);
	
	public native void importFromFile(String fileName);

	public native void saveToFile(String fileName);

	public native void importDistribution(ProbabilityDistribution distribution);

	protected native void init(int bins, double min, double max);
	
	@Override
	protected native void initHandle();

	@Override
	protected native void closeHandle();

}
