package com.eltenix.abisclient.verification;

import com.eltenix.platform.utils.NativeWrapperObject;

import java.util.List;

/**
 * A policy object containing the thresholds useful with verification. They
 * include the fusion score threshold, finger positional score thresholds and
 * match tolerances.
 * 
 */
public class VerificationPolicy extends NativeWrapperObject {
	/**
	 * Create an empty {@code VerificationPolicy}.
	 */
	public VerificationPolicy() {
	};
	
	/**
	 * Create a verification policy with a fusion score threshold and the fingerScoreThreshold
	 * @param fusionScore the minimum fused score across all fingers
	 * @param fingerScore the minimum score per finger considering position
	 */
	public VerificationPolicy(int fusionScore, int fingerScore) {
		// The thresholds live only in the native object; this class keeps no Java fields. The
		// getters and toString therefore report native state.
		setFusionScoreThreshold(fusionScore);
		setFingerScoreThreshold(fingerScore);
	}
	
	/**
	 * Create a verification policy with a single fusion score threshold
	 * @param fusionScore the minimum fused score across all fingers
	 */
	public VerificationPolicy(int fusionScore) {
		// Only the fusion threshold is set here. The finger threshold keeps whatever value the
		// native object starts with.
		setFusionScoreThreshold(fusionScore);
	}
	
	/**
	 * set the fusion score threshold. This is the integer minimum threshold
	 * score over all fingers.
	 * 
	 * @param fusionScore
	 *            threshold of the fingerprint matching
	 */
	public native void setFusionScoreThreshold(int fusionScore);

	/**
	 * Get the fusion score threshold. This is the integer threshold score over
	 * all fingers.
	 * 
	 * @return threshold of the fingerprint matching
	 */
	public native int getFusionScoreThreshold();

	/**
	 * set the finger score threshold. This is the minimum score per finger
	 * considering finger position.
	 * 
	 * @param fingerScoreThreshold
	 *            threshold of the per-finger fingerprint matching that considers
	 *            finger position
	 */
	public native void setFingerScoreThreshold(int fingerScoreThreshold);

	/**
	 * Get the finger score threshold.. This is the minimum score per finger
	 * considering finger position.
	 * 
	 * @return position dependent per-finger fingerprint threshold.
	 */
	public native int getFingerScoreThreshold();
	
	/**
	 * The one-argument form takes no finger, and the two-argument form sets a tolerance for the
	 * given finger. getTolerances returns the stored values as a list.
	 */
	public native void setTolerance(int tolerance);
	public native void setTolerance(int finger,int tolerance);
	
	public native List<Integer> getTolerances();
	

	/**
	 * Initialize the native handle
	 */
	@Override
	protected native void initHandle();

	/**
	 * clean up the native handle
	 */
	@Override
	protected native void closeHandle();	
	
	/**
	 * The text comes from the native object rather than from Java fields.
	 */
	@Override
	public native String toString();

}
