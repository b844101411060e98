// Part of the plain stand-in for the proprietary native library ISTCommonJNI (not the real SDK).
package standin.istcommonjni;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the natives of com.eltenix.platform.utils.Commons: base64 with the JDK codec.
 */
public class CommonsNatives {

	/**
	 * Base64 text of the data, broken into lines of lineLength characters (none when lineLength is 0 or less)
	 */
	public static String base64Encode(byte[] data, int lineLength) {
		if (data == null) {
			return null;
		}
		Base64.Encoder encoder = lineLength > 0 ? Base64.getMimeEncoder(lineLength, "\n".getBytes(StandardCharsets.US_ASCII))
				: Base64.getEncoder();
		return encoder.encodeToString(data);
	}

	/**
	 * The bytes of base64 text; line breaks and other white space are skipped
	 */
	public static byte[] base64Decode(String encoding) {
		return encoding == null ? null : Base64.getMimeDecoder().decode(encoding);
	}

	public static boolean isWin64() {
		return ISTLibraryNatives.is64Bit();
	}
}
