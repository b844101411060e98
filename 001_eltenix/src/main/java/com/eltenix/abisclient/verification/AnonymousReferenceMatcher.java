/*
 * Runs matching and biometric signature operations for reference data items against an anonymous
 * fusion reference by delegating to VerificationSDK's static native routines. Each operation
 * creates a Reference holder that the native call fills with a score or a user-verified flag. It
 * then reads the holder back and packs it with the call's boolean result into a result object. The
 * FAR10 score scheme switch is a global setting held by VerificationSDK, not by the matcher.
 */
package com.eltenix.abisclient.verification;

import com.eltenix.abisclient.ReferenceDataItem;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Reference;

import java.util.List;
import java.util.Map;

public class AnonymousReferenceMatcher {
	
	public static void setUseFAR10ScoreScheme(boolean setting) {
		VerificationSDK.setUseFAR10ScoreScheme(setting);
	}
	
	public static boolean isUseFAR10ScoreScheme() {
		return VerificationSDK.isUseFAR10ScoreScheme();
	}
	
	public VerifyResult verify(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash) {
		Reference<Integer> refValue= Reference.create();
		boolean isMatch= verify2(references, biohash, refValue);
		int score= refValue.get();
		// Plain verification results are always marked position independent.
		return new VerifyResult(isMatch,score, false);
	}
	
	public VerifyResult verify(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			int overridePolicyThreshold) {
		Reference<Integer> refValue= Reference.create();
		boolean isMatch= verify2(references, biohash, refValue);
		int score= refValue.get();
		// A positive threshold replaces the native match decision with a score comparison: a score
		// of 45 matches against a threshold of 40 but not against 50, while zero or a negative
		// value keeps the native decision.
		if (overridePolicyThreshold > 0) {
			isMatch= score >= overridePolicyThreshold;
		}
		return new VerifyResult(isMatch,score, false);
	}

	public PolicyVerifyResult verifyWithPolicy(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			VerificationPolicy policy) {
		Reference<Integer> matchScore= Reference.create();
		Map<Integer,Integer> fingerScores= CollectionUtils.newMap();
		// The native call fills both the maximum score holder and the per-finger score map, and
		// the map is then passed into the result.
		boolean success= VerificationSDK.verifyWithPolicy(references,biohash,matchScore,policy,fingerScores);
		int score= matchScore.get();
		return new PolicyVerifyResult(success,score,fingerScores);
	}

	
	boolean verify2(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			Reference<Integer> matchScore) {
		boolean isMatch= VerificationSDK.verify(references,biohash,matchScore);
		return isMatch;
	}

	public SignatureGenerateResult signatureGenerate(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			byte [] message) {
		// Delegates with nBits 0.
		return signatureGenerate(references,biohash,message,0);
	}
	public SignatureGenerateResult signatureGenerate(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			byte [] message,
			int nBits) {
		// The native routine reports in this holder whether the user matched, alongside the
		// signature it returns.
		Reference<Boolean> userVerifiedRef= Reference.create();
		byte [] signature= signatureGenerate2(references,biohash,message,userVerifiedRef,nBits);
		boolean userVerified= userVerifiedRef.get();
		return new SignatureGenerateResult(userVerified,signature);
	}
	byte [] signatureGenerate2(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			byte [] message,
			Reference<Boolean> userVerified,
			int nBits) {

		return VerificationSDK.signatureGenerate(references,biohash,message,userVerified,0);
	}

	public SignatureVerifyResult signatureVerify(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			byte [] message,
			byte [] signature) {
		// Delegates with nBits 0.
		return signatureVerify(references,biohash,message,signature,0);
		
	}
	public SignatureVerifyResult signatureVerify(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			byte [] message,
			byte [] signature,
			int nBits) {
		Reference<Boolean> userVerifiedRef= Reference.create();
		// Both flags are returned separately; SignatureVerifyResult counts as a success only when
		// both are true.
		boolean sigVerified= signatureVerify2(references,biohash,message, signature,userVerifiedRef,nBits);
		boolean userVerified= userVerifiedRef.get();
		return new SignatureVerifyResult(sigVerified,userVerified);
	}

	boolean signatureVerify2(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash,
			byte [] message,
			byte [] signature,
			Reference<Boolean> userVerified,
			int nBits) {

		return VerificationSDK.signatureVerify(references,biohash,message, signature,userVerified,0);
	}
}
