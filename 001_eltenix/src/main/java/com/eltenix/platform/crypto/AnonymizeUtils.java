/*
 * Turns identifiers into encrypted or hashed forms under a caller key and, where possible, back
 * again. A UUID or a decimal long becomes a single 16-byte AES block written as 32 lowercase hex
 * characters; a long is stored as a UUID whose low half is zero. Any other text is block-encrypted
 * with padding, tagged '$' when its hex is exactly 32 characters, or replaced by '@' plus a digest
 * when it exceeds the size limit. reverseAnonymize uses these length and marker rules to pick the
 * decoding path.
 */
package com.eltenix.platform.crypto;

import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.MathUtils;
import com.eltenix.platform.utils.Reference;
import com.eltenix.platform.utils.StringUtils;

import java.util.Arrays;
import java.util.UUID;

public class AnonymizeUtils {

	public static String anonymizeIdentifier(String identifier, byte[] key) {
		return anonymizeIdentifier(identifier, key, 64);
	}

	private static final char STRING_MARKER = '$';
	private static final char HASH_MARKER = '@';

	public static String anonymizeIdentifier(String identifier, byte[] key,
			int sizeLimit) {
		Reference<UUID> uidRef = Reference.create();
		String result;
		if (isUUID(identifier, uidRef)) {
			result = encryptUUID(uidRef.get(), key);
		} else  if (StringUtils.isNumericLong(identifier)) {
				result = encryptLongID(Long.valueOf(identifier), key);
		} else {		
			result = CryptUtils.blockEncrypt(identifier, key);
			// Text under 16 bytes pads to one block, which is 32 hex characters, the same length
			// as UUID and long output; the '$' prefix keeps it apart.
			if (result.length() == 32) {
				result = STRING_MARKER + result;
			} else if (sizeLimit > 0) {
				// Padded output grows in 32-character steps. With the default limit of 64, text of
				// 16 to 31 bytes stays encrypted, while 32 bytes or more is hashed and can no
				// longer be reversed. A limit of zero or less disables hashing.
				if (result.length() > sizeLimit) {
					result = HASH_MARKER + CryptUtils.calculateDigestString(result);
				}					
			}
		}
		return result;
	}


	public static String reverseAnonymize(String identifier, byte[] key) {
		String result = null;

		// An empty identifier throws here from charAt.
		if (identifier.charAt(0) == HASH_MARKER) { //HASH_MARKER
			return result;
		} else if (identifier.length() == 32) {
			if (identifier.charAt(0) == STRING_MARKER) { //STRING_MARKER
			} else {
				try {
					UUID uid = decryptUUID(identifier, key);
					long lsb = uid.getLeastSignificantBits();
					// A zero low half marks a value made by encryptLongID, which is returned as
					// its decimal long.
					if ( lsb == 0) {
						//long
						result = String.valueOf(uid.getMostSignificantBits());
					} else {
						result = uid.toString();
					}
				} catch (Exception ex) {
					// A failed decrypt leaves result null, so the block-decrypt fallback below
					// runs.
					result = null;
				}
			}			
		}
		if (result == null) {
			String input = identifier;
			// Strips the '$' added to one-block text before decrypting.
			if ((identifier.length() == 33)
					&& (identifier.charAt(0) == STRING_MARKER)) {
				input = identifier.substring(1);
			}
			result = CryptUtils.blockDecrypt(input, key);
		}
		return result;
	}

	public static UUID decryptUUID(String uidText, byte[] keyMaterial) {

		byte[] cipherData = Commons.hexToByteArray(uidText);
		// NOPADDING requires a whole number of 16-byte blocks, and only the first decrypted block
		// forms the UUID.
		javax.crypto.Cipher cipher = CryptUtils.getCipher(CryptUtils.ALGORITHM_AES, CryptUtils.CipherMode.ECB,
				CryptUtils.Padding.NOPADDING);
		javax.crypto.SecretKey key = CryptUtils.createSecretKey(keyMaterial);
		byte[] plainData = CryptUtils.blockDecrypt(cipher, cipherData, key);

		byte[] lowerB = Arrays.copyOfRange(plainData, 8, 16);
		// Bytes 0 to 7 hold the most significant half and bytes 8 to 15 the least, mirroring the
		// order encryptUUID writes.
		byte[] upperB = Arrays.copyOfRange(plainData, 0, 8);

		long lower = MathUtils.longFromBytes(lowerB, false);
		long upper = MathUtils.longFromBytes(upperB, false);

		return new UUID(upper, lower);
	}

	public static String encryptUUID(UUID uid, byte[] keyMaterial) {
		long lower = uid.getLeastSignificantBits();
		long upper = uid.getMostSignificantBits();

		byte[] lowerB = MathUtils.longToBytes(lower, false);
		byte[] upperB = MathUtils.longToBytes(upper, false);

		byte[] uidBytes = Commons.appendArrays(upperB, lowerB);

		javax.crypto.Cipher cipher = CryptUtils.getCipher(CryptUtils.ALGORITHM_AES, CryptUtils.CipherMode.ECB,
				CryptUtils.Padding.NOPADDING);
		javax.crypto.SecretKey key = CryptUtils.createSecretKey(keyMaterial);

		byte[] cipherData = CryptUtils.blockEncrypt(cipher, uidBytes, key);
		return Commons.byteArrayToHex(cipherData).toLowerCase();

	}

	public static String encryptLongID(long value, byte[] key) {
		// Puts the long in the high half with a zero low half, which reverseAnonymize uses to
		// recognize long IDs.
		UUID uuid = new UUID(value, 0);
		return encryptUUID(uuid, key); 	
	}

	public static Long decryptLongID(String value, byte[] key) {
		UUID uuid = decryptUUID(value, key);		
		return uuid.getMostSignificantBits();
	}
	
	
	public static boolean isUUID(String plainId, Reference<UUID> ref) {
		boolean status = false;
		// Only strings of the 36-character canonical length are tried; on success the parsed value
		// is stored in ref for the caller.
		if (plainId.length() == 36) {
			try {
				UUID uid = java.util.UUID.fromString(plainId);
				ref.set(uid);
				status = true;
			} catch (Exception ex) {
				// ignore and this isn't UUID
			}
		}
		return status;
	}

}
