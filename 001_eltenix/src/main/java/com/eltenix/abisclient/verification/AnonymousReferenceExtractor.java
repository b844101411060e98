package com.eltenix.abisclient.verification;

import com.eltenix.abisclient.ReferenceDataItem;

import java.util.List;

/**
 * A utility class to generate {@code AnonymousFusionReference} from a {@code List} of {@code ReferenceDataItem}.
 * This class is equivalent to:
 * 
 * <pre>
 * {@code 
 * AnonymousFusionReference reference=
 * 		VerificationSDK.generateAnonymousReference(referenceItems,withSigningKey,entropy);
 * }
 * </pre>
 * 
 *
 */
public class AnonymousReferenceExtractor {
	/**
	 * Create an {@code AnonymousFusionReference} from a {@code List} of {@code ReferenceDataItem} adding a signing key
	 * 
	 * @param referenceItems
	 *            the reference items
	 * @param entropy
	 *            the entropy used to generate the signing key
	 */
	public AnonymousFusionReference createFromReferences(List<ReferenceDataItem> referenceItems, byte[] entropy) {
		// This overload always requests a signing key.
		return createFromReferences(referenceItems, true, entropy);
	}

	/**
	 * Create an {@code AnonymousFusionReference} from a {@code List} of {@code ReferenceDataItem}
	 * 
	 * @param referenceItems
	 *            the reference items
	 * @param withSigningKey
	 *            whether a signing key is included
	 * @param entropy
	 *            the entropy used to generate the signing key
	 */
	public AnonymousFusionReference createFromReferences(
			List<ReferenceDataItem> referenceItems,
			boolean withSigningKey, 
			byte[] entropy) {
		// Passes the same arguments to VerificationSDK.generateAnonymousReference. The extractor
		// holds no state, so one instance can serve any number of calls.
		AnonymousFusionReference biohash= VerificationSDK.generateAnonymousReference(referenceItems,withSigningKey,entropy);
		return biohash;
	}
}
