/*
 * Collects hashing, key derivation and AES helpers built on the standard JCA classes; checked
 * failures are rethrown as GKRuntimeException, except in the generateHash overloads, which log and
 * return null. calculateDigestN stretches or cuts SHA-256 output to any length. createRawKey
 * applies it to passphrases and generateRandomBlock to random seeds. createSecretKey(byte[]) turns
 * any key material into a 16-byte AES key for the ECB block helpers, while the byte-key CBC
 * helpers use keys as given and put a random IV in front of the cipher text.
 */
package com.eltenix.platform.crypto;

import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.GKRuntimeException;
import com.eltenix.platform.utils.MathUtils;
import com.eltenix.platform.utils.StringUtils;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptUtils {
	static Logger logger = LoggerFactory.getLogger(CryptUtils.class);

	public static final String SHA256_ALGORITHM = "SHA-256";

	public static final String MD5_ALGORITHM = "MD5";

	/**
	 * Only getMessageDigest() with no arguments reads this default; calculateMessageDigest always
	 * uses SHA-256.
	 */
	public static final String DEFAULT_DIGEST_ALGORITHM = MD5_ALGORITHM;

	public static final String ALGORITHM_AES = "AES";

	public static final int DEFAULT_KEY_SIZE = 16;

	public static enum Padding {
		PKCS5Padding, NOPADDING;
	}

	public static enum CipherMode {
		CBC, ECB;
	}




	public static String calculateDigestString(Serializable object) {

		byte[] digest = calculateDigest(object);
		return Commons.byteArrayToHex(digest);
	}

	public static byte[] calculateDigest(Serializable object) {
		// The hash covers whatever Commons.serializeObject produces, not the object's raw bytes.
		return calculateMessageDigest(Commons.serializeObject(object));

	}

	public static MessageDigest getMessageDigest() {
		return getMessageDigest(DEFAULT_DIGEST_ALGORITHM);
	}

	public static MessageDigest getMessageDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	/**
	 * Generate a keyed digest of nBytes by digesting the secret followed by
	 * the input.
	 */
	public static byte[] calculateMacDigest(byte[] secret, byte[] input,
			int nBytes) {

		// Digests the secret followed by the input, stretched or cut to nBytes.
		byte[] message = Commons.appendArrays(secret, input);
		return calculateDigestN(nBytes, message);
	}

	public static byte[] calculateDigestN(int nBytes, byte[] digest) {
		// Zero or a negative size returns the plain 32-byte SHA-256 of the input.
		if (nBytes <= 0) {
			return calculateMessageDigest(digest);
		}
		// starting block to ensure minimum size
		byte[] lenCode = MathUtils.longToBytes(nBytes, false);
		byte[] fullDigest = calculateMessageDigest(lenCode, digest);

		// Each round appends the SHA-256 of the length code plus all bytes so far. For nBytes 40,
		// one 32-byte block is too short, a second makes 64 bytes, and the copy keeps 40; for 16,
		// the first block is cut to 16.
		while (fullDigest.length < nBytes) {
			byte[] next = calculateMessageDigest(lenCode, fullDigest);
			fullDigest = Commons.appendArrays(fullDigest, next);
		}
		return Arrays.copyOf(fullDigest, nBytes);

	}

	public static byte[] calculateMessageDigest(byte[]... inputs) {
		byte[] result = null;

		try {
			MessageDigest md = getSHA256Digest();
			for (byte[] input : inputs) {
				md.update(input);
			}

			result = md.digest();

		} catch (Exception e) {
			logger.error("Failure on access to message digest algorithm");
			throw new GKRuntimeException(e);
		}

		return result;
	}

	public static MessageDigest getMD5Digest() {
		return getMessageDigest(MD5_ALGORITHM);
	}

	public static MessageDigest getSHA256Digest() {
		return getMessageDigest(SHA256_ALGORITHM);
	}

	public static byte[] cbcEncrypt(byte[] plainText, byte[] key) {
		// A fresh random 16-byte IV is made on each call and prepended so cbcDecrypt can recover
		// it; the output is 16 bytes longer than the cipher text.
		byte[] iv = generateRandomBlock(16);
		byte[] cipherText = cbcEncrypt(plainText, key, iv);
		return Commons.appendArrays(iv, cipherText);
	}

	public static byte[] cbcDecrypt(byte[] cryptoText, byte[] key) {

		// The input must begin with the 16-byte IV written by cbcEncrypt.
		byte[] iv = Arrays.copyOf(cryptoText, 16);
		// the remaining bytes after the IV are the cipher text
		byte[] cipherText = Arrays.copyOfRange(cryptoText, 16,
				cryptoText.length);
		return cbcDecrypt(cipherText, key, iv);
	}

	public static byte[] generateHash(Iterable<byte[]> orderedSet) {
		return generateHash(orderedSet, SHA256_ALGORITHM);
	}

	public static String generateHashValue(byte[] data) {
		return Commons.byteArrayToHex(generateHash(data));
	}

	public static byte[] generateHash(byte[] data) {
		return generateHash(data, SHA256_ALGORITHM);
	}

	public static byte[] generateHash(byte[] data, String algorithm) {
		byte[] result;
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance(algorithm);
			digest.update(data);
			result = digest.digest();
		} catch (Exception e) {
			logger.error("Failure on hash generation", e);
			result = null;
		}
		return result;
	}

	public static byte[] generateHash(Iterable<byte[]> orderedSet,
			String algorithm) {
		byte[] result;
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance(algorithm);
			for (byte[] data : orderedSet) {
				digest.update(data);
			}
			result = digest.digest();
		} catch (Exception e) {
			logger.error("Failure on hash generation", e);
			result = null;
		}
		return result;
	}

	public static byte[] cbcEncrypt(byte[] plainText, byte[] key, byte[] iv) {
		try {
			Cipher cipher = javax.crypto.Cipher
					.getInstance("AES/CBC/PKCS5Padding");

			// The key bytes are used as given, so they must already be a valid AES key length;
			// otherwise init throws, and the error is wrapped in GKRuntimeException.
			SecretKey skey = createSecretKey(key, ALGORITHM_AES);

			AlgorithmParameterSpec IVspec = new IvParameterSpec(iv);

			cipher.init(Cipher.ENCRYPT_MODE, skey, IVspec);

			return cipher.doFinal(plainText);

		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	public static byte[] cbcDecrypt(byte[] cipherText, byte[] key, byte[] iv) {

		try {
			Cipher cipher = javax.crypto.Cipher
					.getInstance("AES/CBC/PKCS5Padding");

			SecretKey skey = createSecretKey(key, ALGORITHM_AES);

			AlgorithmParameterSpec IVspec = new IvParameterSpec(iv);

			cipher.init(Cipher.DECRYPT_MODE, skey, IVspec);

			return cipher.doFinal(cipherText);

		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}

	}

	public static String cbcEncrypt(String plainText, String passPhrase) {
		// The passphrase is first stretched to a 16-byte key, and the result is the hex of the IV
		// plus the cipher text.
		byte[] key = createRawKey(passPhrase, DEFAULT_KEY_SIZE);
		byte[] plainData = Commons.stringToByteArray(plainText);

		byte[] cipherData = cbcEncrypt(plainData, key);

		return Commons.byteArrayToHex(cipherData);
	}

	public static String cbcDecrypt(String cipherText, String passPhrase) {
		byte[] key = createRawKey(passPhrase, DEFAULT_KEY_SIZE);
		byte[] cipherData = Commons.hexToByteArray(cipherText);

		byte[] plainData = cbcDecrypt(cipherData, key);
		return Commons.byteArrayToString(plainData);
	}

	public static byte[] generateRandomBlock(int keySize) {
		try {
			// seed from a cryptographically strong source
			byte[] seed = new byte[32];
			// The seed then goes through calculateDigestN, so any keySize can be produced from
			// these 32 bytes.
			new SecureRandom().nextBytes(seed);

			return calculateDigestN(keySize, seed);
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	public static String blockEncrypt(String plainText, byte[] keyMaterial) {
		byte[] cipherData = blockEncrypt(
				Commons.stringToByteArray(plainText), keyMaterial);
		return Commons.byteArrayToHex(cipherData);
	}

	public static String blockDecrypt(String cipherText, byte[] keyMaterial) {
		byte[] cipherData = Commons.hexToByteArray(cipherText);
		byte[] plainData = blockDecrypt(cipherData, keyMaterial);

		return Commons.byteArrayToString(plainData);
	}

	public static byte[] blockEncrypt(byte[] plainText, byte[] keyMaterial) {
		SecretKey key = createSecretKey(keyMaterial);
		// With PKCS5 padding the output is always whole 16-byte blocks: 10 input bytes give 16,
		// and 16 give 32.
		return blockEncrypt(plainText, key, Padding.PKCS5Padding);
	}

	public static byte[] blockDecrypt(byte[] cipherText, byte[] keyMaterial) {
		SecretKey key = createSecretKey(keyMaterial);
		return blockDecrypt(cipherText, key, Padding.PKCS5Padding);
	}

	public static byte[] blockEncrypt(byte[] plainText, SecretKey key,
			Padding padding) {
		Cipher cipher = getCipher(ALGORITHM_AES, CipherMode.ECB, padding);
		return blockEncrypt(cipher, plainText, key);
	}

	public static byte[] blockEncrypt(Cipher cipher, byte[] plainText,
			SecretKey key) {
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(plainText);

		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	public static byte[] blockDecrypt(byte[] plainText, SecretKey key,
			Padding padding) {
		Cipher cipher = getCipher(ALGORITHM_AES, CipherMode.ECB, padding);
		return blockDecrypt(cipher, plainText, key);
	}

	public static byte[] blockDecrypt(Cipher cipher, byte[] plainText,
			SecretKey key) {
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(plainText);

		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	public static Cipher getCipher(String algorithm, CipherMode mode,
			Padding padding) {
		try {
			// Builds the transformation string from algorithm, mode and padding, with "/" as the
			// separator.
			String cipherSpec = StringUtils.concat2("/", algorithm, mode,
					padding);
			return Cipher.getInstance(cipherSpec);
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}

	public static byte[] createRawKey(String passphrase, int size) {

		// The same passphrase and size always give the same bytes; size 16 gives a 128-bit AES
		// key.
		byte[] keyMaterial = Commons.stringToByteArray(passphrase);
		return calculateDigestN(size, keyMaterial);
	}

	public static int generateHashInt(String passPhrase, int nBytes) {
		// The cast keeps the low 32 bits of the long before the absolute value is taken.
		int interim = (int) generateHashLong(passPhrase, nBytes);
		return  Math.abs(interim);
	}

	public static long generateHashLong(String passPhrase, int nBytes) {  
		byte[] key = CryptUtils.createRawKey(passPhrase, nBytes);
		// BigInteger reads the bytes as a signed big-endian number, and longValue keeps its low 64
		// bits, so beyond 8 bytes only the last 8 count; with nBytes 4 the magnitude is at most
		// 2^31.
		BigInteger value = new BigInteger(key);
			
		return  Math.abs(value.longValue());

	}
	
	
	
	public static byte[] createRawKey(String passphrase, int size,
			int nIterations) {

		byte[] keyMaterial = Commons.stringToByteArray(passphrase);
		for (int ix = 0; ix < nIterations; ix++) {
			// Each round hashes the serialized form of the previous bytes through calculateDigest;
			// nIterations 0 gives the same result as the two-argument createRawKey.
			keyMaterial = calculateDigest(keyMaterial);
		}
		return calculateDigestN(size, keyMaterial);

	}

	public static SecretKey createAESKey(String passPhrase) {

		byte[] rawKey = createRawKey(passPhrase, DEFAULT_KEY_SIZE);
		return createSecretKey(rawKey, ALGORITHM_AES);
	}

	public static SecretKey createSecretKey(byte[] key) {
		// Material of any other length is hex-encoded and rehashed to 16 bytes, so even a 32-byte
		// key becomes a 16-byte AES key rather than being used as is.
		if (key.length != DEFAULT_KEY_SIZE) {
			key = createRawKey(Commons.byteArrayToHex(key), DEFAULT_KEY_SIZE);
		}
		return createSecretKey(key, ALGORITHM_AES);
	}

	public static SecretKey createSecretKey(byte[] keyMaterial, String algorithm) {
		// Wraps the bytes without deriving anything, and the length is not checked here.
		return new SecretKeySpec(keyMaterial, 0, keyMaterial.length, algorithm);
	}

}
