package com.eltenix.platform.configuration;

import com.eltenix.platform.utils.MathUtils;

public interface IROCTable {
	public enum SortMode {
		SCORE, FAR, FRR, DEFAULT;
	}
	
	public double getFAR(double score);
	/**
	 * Transform ranged score to log10 false acceptance
	 * 
	 * @param score
	 * @return
	 */
	public default double getLog10FARScore(double score) {
		// Derived entirely from getFAR, so implementers supply only that mapping.
		return MathUtils.getLog10Score(getFAR(score));
	}

	public double getFRR(double score);

	public double getScoreForFRR(double frr);

	public double getScoreForFAR(double far);
	public ROCTableEntry getROCTableEntry(double score);

	/**
	 * 
	 * @return Equal error rate between FAR and FRR tables
	 */
	public double getEER();
}
