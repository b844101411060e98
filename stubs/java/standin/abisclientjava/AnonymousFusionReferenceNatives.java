// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.verification.AnonymousFusionReference;
import com.eltenix.platform.utils.EncodingUtils;

import standin.Handles;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK):
 * the natives of verification.AnonymousFusionReference. An anonymous reference holds, per finger, the
 * finger's consolidated template sealed (XOR with a SHA-256 key stream of its salt and the security
 * domain it was made in), so it reads back only in that domain; plus an optional signing key, an optional
 * card sign key, a biographic ID and a payload. getData/setData round-trip all of it.
 */
public class AnonymousFusionReferenceNatives {

	static final int MAGIC = 0x41465231; // "AFR1"
	static final int ENCODING_VERSION = 1;

	/** What the native side holds for one anonymous reference */
	static class Anonymous {
		long encodingVersion = ENCODING_VERSION;
		int algorithmVersion;
		int mode;
		int securityDomain;
		byte[] salt = new byte[0];
		long biographicID;
		byte[] payload;
		byte[] signingKey;
		byte[] cardSignKey;
		Map<Integer, byte[]> sealedTemplates = new TreeMap<>();

		/** The finger's template, or null when it is not held or was sealed in another security domain */
		Templates.Template template(int finger, int domain) {
			byte[] sealed = sealedTemplates.get(finger);
			byte[] plain = sealed == null ? null : seal(sealed, salt, domain);
			return Templates.isTemplate(plain) ? Templates.decode(plain) : null;
		}
	}

	/** XOR of the data with the key stream of the salt and domain (sealing and unsealing are the same) */
	static byte[] seal(byte[] data, byte[] salt, int domain) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] result = new byte[data.length];
			byte[] block = new byte[0];
			for (int ix = 0; ix < data.length; ix++) {
				if (ix % 32 == 0) {
					digest.update(salt);
					digest.update(ByteBuffer.allocate(8).putInt(domain).putInt(ix / 32).array());
					block = digest.digest();
				}
				result[ix] = (byte) (data[ix] ^ block[ix % 32]);
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static Anonymous anonymous(AnonymousFusionReference self) {
		return Handles.get(self);
	}

	public static void initHandle(AnonymousFusionReference self) {
		Handles.attach(self, new Anonymous());
	}

	public static void closeHandle(AnonymousFusionReference self) {
		Handles.release(self);
	}

	public static byte[] getData(AnonymousFusionReference self) {
		Anonymous reference = anonymous(self);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(MAGIC);
			out.writeLong(reference.encodingVersion);
			out.writeInt(reference.algorithmVersion);
			out.writeInt(reference.mode);
			out.writeInt(reference.securityDomain);
			EncodingUtils.encodeByteArray(out, reference.salt);
			out.writeLong(reference.biographicID);
			EncodingUtils.encodeByteArray(out, reference.payload);
			EncodingUtils.encodeByteArray(out, reference.signingKey);
			EncodingUtils.encodeByteArray(out, reference.cardSignKey);
			out.writeInt(reference.sealedTemplates.size());
			for (Map.Entry<Integer, byte[]> entry : reference.sealedTemplates.entrySet()) {
				out.writeInt(entry.getKey());
				EncodingUtils.encodeByteArray(out, entry.getValue());
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new ABISClientException("Unable to encode anonymous reference", e);
		}
	}

	public static void setData(AnonymousFusionReference self, byte[] data) {
		Anonymous reference = new Anonymous();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (in.readInt() != MAGIC) {
				throw new ABISClientException("Not an anonymous reference", ErrorStatusCodes.INVALID_REFERENCE_HANDLE);
			}
			reference.encodingVersion = in.readLong();
			reference.algorithmVersion = in.readInt();
			reference.mode = in.readInt();
			reference.securityDomain = in.readInt();
			reference.salt = EncodingUtils.decodeByteArray(in);
			reference.biographicID = in.readLong();
			reference.payload = EncodingUtils.decodeByteArray(in);
			reference.signingKey = EncodingUtils.decodeByteArray(in);
			reference.cardSignKey = EncodingUtils.decodeByteArray(in);
			int nFingers = in.readInt();
			for (int ix = 0; ix < nFingers; ix++) {
				int finger = in.readInt();
				reference.sealedTemplates.put(finger, EncodingUtils.decodeByteArray(in));
			}
		} catch (IOException e) {
			throw new ABISClientException("Truncated or corrupt anonymous reference", ErrorStatusCodes.INVALID_REFERENCE_HANDLE);
		}
		Handles.release(self);
		Handles.attach(self, reference);
	}

	public static void setBiographicID(AnonymousFusionReference self, long id) {
		anonymous(self).biographicID = id;
	}

	public static long getBiographicID(AnonymousFusionReference self) {
		return anonymous(self).biographicID;
	}

	public static void setPayload(AnonymousFusionReference self, byte[] payload) {
		anonymous(self).payload = payload;
	}

	public static byte[] getPayload(AnonymousFusionReference self) {
		return anonymous(self).payload;
	}

	public static int[] getFingers(AnonymousFusionReference self) {
		return anonymous(self).sealedTemplates.keySet().stream().mapToInt(Integer::intValue).toArray();
	}

	public static boolean hasSigningKey(AnonymousFusionReference self) {
		return anonymous(self).signingKey != null;
	}

	public static boolean hasCardSignKey(AnonymousFusionReference self) {
		return anonymous(self).cardSignKey != null;
	}

	public static long getEncodingVersion(AnonymousFusionReference self) {
		return anonymous(self).encodingVersion;
	}

	public static int getAlgorithmVersion(AnonymousFusionReference self) {
		return anonymous(self).algorithmVersion;
	}

	public static int getBiohashModeValue(AnonymousFusionReference self) {
		return anonymous(self).mode;
	}

	public static void addCardSignKey(AnonymousFusionReference self, byte[] keyBytes) {
		anonymous(self).cardSignKey = keyBytes;
	}

	/** Made by the legacy algorithm version */
	public static boolean isLegacy(AnonymousFusionReference self) {
		return anonymous(self).algorithmVersion == ABISClientLibraryNatives.LEGACY_VERSION;
	}
}
