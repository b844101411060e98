// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.util.ArrayList;
import java.util.List;

import com.eltenix.abisclient.verification.VerificationPolicy;

import standin.Handles;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK):
 * the natives of verification.VerificationPolicy. A policy holds the fusion score threshold (over the
 * sum of the finger scores), the finger score threshold and a tolerance per finger position 0..10 that
 * lowers that finger's threshold; scores are on the FAR-equivalent 0..100 scale of VerificationSDK.
 */
public class VerificationPolicyNatives {

	static final int POSITIONS = 11;

	/** What the native side holds for one policy */
	static class Policy {
		int fusionScoreThreshold;
		int fingerScoreThreshold;
		int[] tolerances = new int[POSITIONS];

		/** The score the finger needs */
		int fingerThreshold(int finger) {
			return fingerScoreThreshold - (finger >= 0 && finger < POSITIONS ? tolerances[finger] : 0);
		}
	}

	static Policy policy(VerificationPolicy self) {
		return Handles.get(self);
	}

	public static void initHandle(VerificationPolicy self) {
		Handles.attach(self, new Policy());
	}

	public static void closeHandle(VerificationPolicy self) {
		Handles.release(self);
	}

	public static void setFusionScoreThreshold(VerificationPolicy self, int fusionScore) {
		policy(self).fusionScoreThreshold = fusionScore;
	}

	public static int getFusionScoreThreshold(VerificationPolicy self) {
		return policy(self).fusionScoreThreshold;
	}

	public static void setFingerScoreThreshold(VerificationPolicy self, int fingerScoreThreshold) {
		policy(self).fingerScoreThreshold = fingerScoreThreshold;
	}

	public static int getFingerScoreThreshold(VerificationPolicy self) {
		return policy(self).fingerScoreThreshold;
	}

	/** The same tolerance for every finger position */
	public static void setTolerance(VerificationPolicy self, int tolerance) {
		java.util.Arrays.fill(policy(self).tolerances, tolerance);
	}

	public static void setTolerance(VerificationPolicy self, int finger, int tolerance) {
		policy(self).tolerances[finger] = tolerance;
	}

	public static List<Integer> getTolerances(VerificationPolicy self) {
		List<Integer> result = new ArrayList<>();
		for (int tolerance : policy(self).tolerances) {
			result.add(tolerance);
		}
		return result;
	}

	public static String toString(VerificationPolicy self) {
		Policy policy = policy(self);
		return "VerificationPolicy fusionScoreThreshold=" + policy.fusionScoreThreshold + " fingerScoreThreshold="
				+ policy.fingerScoreThreshold + " tolerances=" + getTolerances(self);
	}
}
