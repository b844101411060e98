/*
 * Turns one security score into ten score thresholds, one for each finger count from 1 to 10, and
 * maps a list of such thresholds back to log10 scores. generateThresholds converts the security
 * score to an effective FAR and derives a FAR target per finger count, divided by the LIM multiple
 * when useLIM is on. It looks each target up in the ROC table set chosen by secondStageThresholds
 * and optionally multiplies each score by its finger count. interpretThresholds runs the same
 * chain backwards. The mutable fields are the settings both paths read, and Ops exposes both paths
 * as JMX operations that return text.
 */
package com.eltenix.platform.configuration;

import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.MathUtils;

import java.util.List;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "ABIS:type=System,category=thresholdAdmin,name=status", description = "Threshold Admin")
public class ThresholdGeneratorTool {
	
	@ManagedResource(objectName = "ABIS:type=System,category=thresholdAdmin,name=actions", description = "Threshold Admin")
	public static class Ops {
		/**
		 * Ops only delegates, so settings changed through the tool's attributes take effect on the
		 * next operation call.
		 */
		ThresholdGeneratorTool tool;
		
		public Ops(ThresholdGeneratorTool tool) {
			super();
			this.tool = tool;
		}
		

		@ManagedOperation
		public String generateThresholds() {
			return CollectionUtils.containerToString(tool.generateThresholds());
		}
		
		@ManagedOperation
		public String interpretThresholds(String thresholdSpec) {
			return tool.interpretThresholds(thresholdSpec);
		}

	}
	
	public String interpretThresholds(String thresholdSpec) {
		// Input is a comma-separated list whose first value belongs to 1 finger, its second to 2
		// fingers, and so on.
		List<Double> thresholds = Commons.getDoubleTokens(thresholdSpec, ",");

		List<Integer> far10Scores = interpretThresholds(thresholds);
		return CollectionUtils.containerToString(far10Scores);
	}

	public List<Integer> interpretThresholds(List<Double> thresholds) {

		// Undoes the multiply that generateThresholds applies, so each score is looked up per
		// finger: with the multiple on, [60, 120, 180] becomes [60, 60, 60].
		if (isApplyFingerMultiple()) {
			thresholds = transformFingerMultiple(thresholds, true);
		}

		// Uses the same stage selection as generateThresholds, so both directions only agree when
		// run with the same secondStageThresholds setting.
		List<Double> farScores = transformThresholdsAsFar(
				getROCTableSet(), thresholds);
		
		List<Integer> far10Scores = LambdaUtils.transformList(farScores,
			score -> MathUtils.getLog10Score(score));
		return far10Scores;
		
	}

	
	public List<Double> generateThresholds() {
		ROCTableSet rocTableSet = getROCTableSet();

		// Always ten FAR targets, ordered from 1 finger to 10.
		List<Double> farThresholds = asFarThresholds(getEffectiveFAR(),
				getBaseFingerCount(), isUseLIM());
		
		return generateThresholds(rocTableSet, 
			farThresholds, isApplyFingerMultiple());
	}

	/**
	 * The algorithm name and version of each stage select the ROC table set returned by
	 * ROCTableSet.getInstance.
	 */
	String firstStageAlgorithm = "fastafis";

	String firstStageVersion = "800";

	String secondStageAlgorithm = "biofinger";

	String secondStageVersion = "700";

	
	boolean useLIM = true;

	int baseFingerCount = 10;

	/**
	 * Converted to a FAR by getEffectiveFAR, so changing it shifts every generated threshold.
	 */
	int securityScore = 60;
	boolean applyFingerMultiple = true;
	/**
	 * True selects the second-stage ROC tables; false selects the first-stage ones.
	 */
	boolean secondStageThresholds = true;
	
	
	private ROCTableSet getROCTableSet() {
		ROCTableSet result;
		if (isSecondStageThresholds()) {
			result = ROCTableSet.getInstance(secondStageAlgorithm,
					secondStageVersion);
			
		} else {
			result = ROCTableSet.getInstance(firstStageAlgorithm,
					firstStageVersion);
		}
		return result;
	}

	
	
	
	@ManagedAttribute
	public String getFirstStageAlgorithm() {
		return firstStageAlgorithm;
	}

	public void setFirstStageAlgorithm(String firstStageAlgorithm) {
		this.firstStageAlgorithm = firstStageAlgorithm;
	}

	@ManagedAttribute
	public String getFirstStageVersion() {
		return firstStageVersion;
	}

	public void setFirstStageVersion(String firstStageVersion) {
		this.firstStageVersion = firstStageVersion;
	}

	@ManagedAttribute
	public String getSecondStageAlgorithm() {
		return secondStageAlgorithm;
	}

	public void setSecondStageAlgorithm(String secondStageAlgorithm) {
		this.secondStageAlgorithm = secondStageAlgorithm;
	}

	@ManagedAttribute
	public String getSecondStageVersion() {
		return secondStageVersion;
	}

	public void setSecondStageVersion(String secondStageVersion) {
		this.secondStageVersion = secondStageVersion;
	}

	public boolean isUseLIM() {
		return useLIM;
	}

	public void setUseLIM(boolean useLIM) {
		this.useLIM = useLIM;
	}

	@ManagedAttribute
	public int getBaseFingerCount() {
		return baseFingerCount;
	}

	@ManagedAttribute
	public void setBaseFingerCount(int baseFingerCount) {
		this.baseFingerCount = baseFingerCount;
	}

	@ManagedAttribute
	public int getSecurityScore() {
		return securityScore;
	}

	@ManagedAttribute
	public void setSecurityScore(int securityScore) {
		this.securityScore = securityScore;
	}
	
	@ManagedAttribute
	public double getEffectiveFAR() {
		// Derived from securityScore on every call through the inverse of the log10 score mapping,
		// so it has no setter of its own.
		return MathUtils.getLog10ScoreInverse(getSecurityScore());
	}

	@ManagedAttribute
	public boolean isApplyFingerMultiple() {
		return applyFingerMultiple;
	}

	@ManagedAttribute
	public void setApplyFingerMultiple(boolean applyFingerMultiple) {
		this.applyFingerMultiple = applyFingerMultiple;
	}
	
	@ManagedAttribute
	public boolean isSecondStageThresholds() {
		return secondStageThresholds;
	}

	@ManagedAttribute
	public void setSecondStageThresholds(boolean secondStageThresholds) {
		this.secondStageThresholds = secondStageThresholds;
	}

	/**
	 * Builds FAR thresholds for 1 to 10 fingers; with LIM enabled the
	 * effective FAR is divided by the LIM multiple of each finger count.
	 */
	public static List<Double> asFarThresholds(double effectiveFar,
			int baseFingerCount, boolean lim) {
		List<Double> result = CollectionUtils.newList();
		// Example: with effectiveFar e and baseFingerCount 10, fingers 1, 2 and 3 get e/10, e/40
		// and e/90. A base of 0 turns the double division into infinity, or NaN when e is 0.
		for (int ix = 1; ix <= 10; ix++) {
			double threshold;
			if (lim) {
				int limMultiple = getLIMMultiple(ix, baseFingerCount);
				threshold = effectiveFar / limMultiple;
			} else {
				threshold = effectiveFar;
			}
			result.add(threshold);
		}
		return result;
	}

	/**
	 * Order of thresholds starts with 1 finger and increments up to 10 fingers:
	 * So the number of fingers = the ordinal position + 1
	 */
	public static List<Double> generateThresholds(IROCTableSet rocTableSet,
			List<Double> farThresholds, boolean applyMultiple) {
		List<Double> scores = CollectionUtils.newList();
		// The list position sets the finger count that picks the ROC table, so farThresholds must
		// start at 1 finger. A list shorter than ten just yields fewer scores.
		for (int ix = 0; ix < farThresholds.size(); ix++) {
			int fingerCount = ix+1;
			double threshold = farThresholds.get(ix);
			double score = rocTableSet.getROCTable(fingerCount, 1)
					.getScoreForFAR(threshold);

			if (applyMultiple) {
				// Scales by finger count, so a score of 60 read for 3 fingers becomes 180;
				// transformFingerMultiple with inverse true reverses this.
				score *= fingerCount;
			}
			scores.add(score);

		}
		return scores;

	}

	/**
	 * Starting with Finger 2, multiple is equal to the # of fingers squared
	 * times the base finger count
	 */
	public static int getLIMMultiple(int nFingers, int baseFingerCount) {
		int result;
		// For 1 finger the result also equals 1*1*base, so the values follow n squared times base
		// throughout: base 10 gives 10, 40, 90 and so on up to 1000 for 10 fingers.
		if (nFingers == 1) {

			result = baseFingerCount;

		} else {
			result = nFingers * nFingers * baseFingerCount;
		}
		return result;
	}
	
	/** Apply the finger count multiple (or its inverse) to the thresholds
	 */
	public static List<Double> transformFingerMultiple(List<Double> thresholds, boolean inverse) {
		List<Double> results = CollectionUtils.newList();
		
		for (int ix = 0; ix < thresholds.size(); ix++) {
			int fingerCount = ix+1;
			
			double threshold = thresholds.get(ix);
			double value;
			if (inverse) {				
				// The int finger count is promoted to double, so the division is not truncated.
				value = threshold / fingerCount;
			} else {
				value = fingerCount * threshold;
			}
			
			results.add(value);

		}
		return results;		
	}
	
	/** Converts score thresholds to FAR values. Ordinal offset -> finger count: add 1 to get finger count
	 */
	public static List<Double> transformThresholdsAsFar(ROCTableSet rocTableSet,List<Double> thresholds) {
		List<Double> farScores = CollectionUtils.newList();
		for (int ix = 0; ix < thresholds.size(); ix++) {
			// Position again sets the finger count, and the returned FARs keep the input order.
			int finger = ix+1;
			double farScore = rocTableSet.getROCTable(finger).getFAR(thresholds.get(ix));
			farScores.add(farScore);
		}
		return farScores;		
	}

}
