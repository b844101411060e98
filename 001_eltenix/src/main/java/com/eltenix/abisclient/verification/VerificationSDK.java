package com.eltenix.abisclient.verification;

import com.eltenix.abisclient.ReferenceDataItem;
import com.eltenix.platform.utils.Reference;

import java.util.List;
import java.util.Map;

/**
 * A verification SDK providing fingerprint matching in native code. The
 * class consists of global settings as well as low level native routines of
 * which some are wrapped by more convenient classes in this package.
 * 
 */

public class VerificationSDK {

	/**
	 * Set the cryptographic security domain in which verification
	 * is performed.
	 * 
	 * @param securityDomain
	 *            the domain to use for all future operations
	 * @see #getSecurityDomain()
	 */
	public native static void setSecurityDomain(int securityDomain);

	/**
	 * Get the {@link #setSecurityDomain(int) current security domain}
	 * 
	 * @return the current security domain
	 */
	public native static int getSecurityDomain();

	/**
	 * A native value outside the enum reads back as BioHASHCompactPlusMode.
	 */
	public static VerificationEnums.BioHASHGenerationMode getBioHASHGenerationMode() {
		int value= getBioHASHGenerationMode2();
		return VerificationEnums.BioHASHGenerationMode.fromOrdinal(value);
	}

	public static void setBioHASHGenerationMode(VerificationEnums.BioHASHGenerationMode mode) {
		// mode must not be null, because calling ordinal() on null throws NullPointerException.
		setBioHASHGenerationMode2(mode.ordinal());
	}

	// the native layer exchanges the generation mode as its ordinal
	private native static int getBioHASHGenerationMode2();
	private native static void setBioHASHGenerationMode2(int mode);

	/**
	 * Package-private. Code outside this package reaches it through AnonymousReferenceExtractor
	 * and AnonymousReferenceMatcher.
	 */
	native static AnonymousFusionReference generateAnonymousReference(List<ReferenceDataItem> references,
			boolean withSigningKey, byte[] entropy);

	/**
	 * The match decision is the return value, and the score comes back through result.
	 */
	native static boolean verify(List<ReferenceDataItem> reference, AnonymousFusionReference query,
			Reference<Integer> result);

	/**
	 * maxScore and fingerScores are output parameters filled by the native call. The caller passes
	 * an empty map.
	 */
	native static boolean verifyWithPolicy(List<ReferenceDataItem> references, AnonymousFusionReference query,
			Reference<Integer> maxScore, VerificationPolicy policy, Map<Integer, Integer> fingerScores);

	/**
	 * Set the FAR-equivalent score threshold.
	 * @param scoreThreshold the score threshold
	 */
	native public static void setFARScoreThreshold(int scoreThreshold); 
	
	/**
	 * Get the value for the current FAR-equivalent score.
	 * @return the score threshold
	 */
	native public static int getFARScoreThreshold();

	/**
	 * These settings are static and apply to the whole process, so every matcher sees the same
	 * scheme.
	 */
	native public static boolean isUseFAR10ScoreScheme();
	native public static void setUseFAR10ScoreScheme(boolean setting);

	/**
	 * Both signature routines report user verification through the Reference holder, separately
	 * from the return value.
	 */
	native static boolean signatureVerify(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash, 
			byte[] message, 
			byte[] signature,
			Reference<Boolean> userVerified,
			int overridePolicyThreshold);
	
	native static byte[] signatureGenerate(
			List<ReferenceDataItem> references, 
			AnonymousFusionReference biohash, 
			byte[] message,
			Reference<Boolean> userVerifiedRef,
			int overridePolicyThreshold);
}
