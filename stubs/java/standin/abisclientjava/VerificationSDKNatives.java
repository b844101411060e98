// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.Enums.GKThresholdParameter;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.ReferenceDataItem;
import com.eltenix.abisclient.verification.AnonymousFusionReference;
import com.eltenix.abisclient.verification.VerificationEnums;
import com.eltenix.abisclient.verification.VerificationPolicy;
import com.eltenix.platform.utils.Reference;

import standin.Handles;
import standin.abisclientjava.AnonymousFusionReferenceNatives.Anonymous;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK):
 * the natives of verification.VerificationSDK. An anonymous reference is made from the templates of the
 * reference items (consolidated per finger, sealed in the current security domain) with an optional signing
 * key derived from the entropy; verify unseals them and scores the probe templates against them with the
 * Templates core on the FAR-equivalent 0..100 scale (-10*log10 FAR, which is also the FAR10 scheme's scale);
 * signatures are HMAC-SHA256 digests under the signing key, released only to a probe that verifies.
 * The security domain and FAR score threshold are ImageContextSDK's SecurityDomain and
 * VerificationFarScoreThreshold thresholds.
 */
public class VerificationSDKNatives {

	static int bioHashGenerationMode = VerificationEnums.BioHASHGenerationMode.BioHASHCompactPlusMode.ordinal();
	static boolean useFAR10ScoreScheme = false;
	static final SecureRandom random = new SecureRandom();

	public static void setSecurityDomain(int securityDomain) {
		ImageContextSDKNatives.setThreshold(GKThresholdParameter.SecurityDomain.ordinal(), securityDomain);
	}

	public static int getSecurityDomain() {
		return (int) ImageContextSDKNatives.threshold(GKThresholdParameter.SecurityDomain);
	}

	public static int getBioHASHGenerationMode2() {
		return bioHashGenerationMode;
	}

	public static void setBioHASHGenerationMode2(int mode) {
		bioHashGenerationMode = mode;
	}

	public static void setFARScoreThreshold(int scoreThreshold) {
		ImageContextSDKNatives.setThreshold(GKThresholdParameter.VerificationFarScoreThreshold.ordinal(), scoreThreshold);
	}

	public static int getFARScoreThreshold() {
		return (int) ImageContextSDKNatives.threshold(GKThresholdParameter.VerificationFarScoreThreshold);
	}

	public static boolean isUseFAR10ScoreScheme() {
		return useFAR10ScoreScheme;
	}

	public static void setUseFAR10ScoreScheme(boolean setting) {
		useFAR10ScoreScheme = setting;
	}

	static List<Templates.Template> templates(List<ReferenceDataItem> references) {
		if (references == null || references.isEmpty()) {
			throw new ABISClientException("No reference items", ErrorStatusCodes.INVALID_PARAMETER);
		}
		List<Templates.Template> result = new ArrayList<>();
		for (ReferenceDataItem item : references) {
			result.add(Templates.decode(item.getReferenceData()));
		}
		return result;
	}

	static Anonymous anonymous(AnonymousFusionReference query) {
		if (query == null) {
			throw new ABISClientException("No anonymous reference", ErrorStatusCodes.INVALID_REFERENCE_HANDLE);
		}
		return Handles.get(query);
	}

	public static AnonymousFusionReference generateAnonymousReference(List<ReferenceDataItem> references, boolean withSigningKey,
			byte[] entropy) {
		Map<Integer, List<Templates.Template>> perFinger = new TreeMap<>();
		for (Templates.Template template : templates(references)) {
			perFinger.computeIfAbsent(template.fingerId, f -> new ArrayList<>()).add(template);
		}
		AnonymousFusionReference result = new AnonymousFusionReference();
		Anonymous reference = Handles.get(result);
		reference.securityDomain = getSecurityDomain();
		reference.mode = bioHashGenerationMode;
		reference.salt = new byte[16];
		random.nextBytes(reference.salt);
		for (Map.Entry<Integer, List<Templates.Template>> entry : perFinger.entrySet()) {
			Templates.Template template = Templates.consolidate(entry.getValue(), false);
			reference.algorithmVersion = template.version;
			reference.sealedTemplates.put(entry.getKey(),
					AnonymousFusionReferenceNatives.seal(Templates.encode(template), reference.salt, reference.securityDomain));
		}
		if (withSigningKey) {
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				if (entropy != null) {
					digest.update(entropy);
				}
				digest.update(reference.salt);
				reference.signingKey = digest.digest();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}

	/** Best score of each probe finger against the reference's template of the same finger */
	static Map<Integer, Integer> fingerScores(List<ReferenceDataItem> references, Anonymous reference) {
		Map<Integer, Integer> result = new TreeMap<>();
		int domain = getSecurityDomain();
		for (Templates.Template probe : templates(references)) {
			Templates.Template stored = reference.template(probe.fingerId, domain);
			if (stored != null) {
				result.merge(probe.fingerId, Templates.log10Score(Templates.match(probe, stored)), Math::max);
			}
		}
		return result;
	}

	/** Best score of any probe template against any of the reference's templates (position independent) */
	static int score(List<ReferenceDataItem> references, Anonymous reference) {
		int result = 0;
		int domain = getSecurityDomain();
		for (Templates.Template probe : templates(references)) {
			for (int finger : reference.sealedTemplates.keySet()) {
				Templates.Template stored = reference.template(finger, domain);
				if (stored != null) {
					result = Math.max(result, Templates.log10Score(Templates.match(probe, stored)));
				}
			}
		}
		return result;
	}

	public static boolean verify(List<ReferenceDataItem> reference, AnonymousFusionReference query, Reference<Integer> result) {
		int score = score(reference, anonymous(query));
		result.set(score);
		return score >= getFARScoreThreshold();
	}

	/**
	 * Position dependent: each probe finger scores against the same finger; the fused score is their sum. Passes
	 * when the fused score reaches the policy's fusion threshold and each finger its finger threshold less its
	 * tolerance.
	 */
	public static boolean verifyWithPolicy(List<ReferenceDataItem> references, AnonymousFusionReference query,
			Reference<Integer> maxScore, VerificationPolicy policy, Map<Integer, Integer> fingerScores) {
		VerificationPolicyNatives.Policy rules = Handles.get(policy);
		Map<Integer, Integer> scores = fingerScores(references, anonymous(query));
		fingerScores.putAll(scores);
		int fused = 0;
		boolean success = !scores.isEmpty();
		for (Map.Entry<Integer, Integer> entry : scores.entrySet()) {
			fused += entry.getValue();
			success &= entry.getValue() >= rules.fingerThreshold(entry.getKey());
		}
		maxScore.set(fused);
		return success && fused >= rules.fusionScoreThreshold;
	}

	static boolean userVerified(List<ReferenceDataItem> references, Anonymous reference, int overridePolicyThreshold) {
		int threshold = overridePolicyThreshold > 0 ? overridePolicyThreshold : getFARScoreThreshold();
		return score(references, reference) >= threshold;
	}

	static byte[] sign(byte[] key, byte[] message) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(message);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean signatureVerify(List<ReferenceDataItem> references, AnonymousFusionReference biohash, byte[] message,
			byte[] signature, Reference<Boolean> userVerified, int overridePolicyThreshold) {
		Anonymous reference = anonymous(biohash);
		boolean verified = userVerified(references, reference, overridePolicyThreshold);
		userVerified.set(verified);
		return verified && reference.signingKey != null && signature != null
				&& MessageDigest.isEqual(sign(reference.signingKey, message), signature);
	}

	public static byte[] signatureGenerate(List<ReferenceDataItem> references, AnonymousFusionReference biohash, byte[] message,
			Reference<Boolean> userVerifiedRef, int overridePolicyThreshold) {
		Anonymous reference = anonymous(biohash);
		boolean verified = userVerified(references, reference, overridePolicyThreshold);
		userVerifiedRef.set(verified);
		return verified && reference.signingKey != null ? sign(reference.signingKey, message) : null;
	}
}
