// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.CRC32;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.ABISClientObject;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.transport.StructuredTemplate;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of ABISClientObject. The standard encoding of a StructuredTemplate is its reference; other
 * objects (enrolment references) encode through their own getEncoding/setEncoding. The text encoding is
 * the Base64 of the standard one; the serialization ID is the CRC32 of the encoding, the decoding ID that of
 * the encoding the object was last set from (0 when never).
 */
public class ABISClientObjectNatives {

	static final Map<ABISClientObject, Long> decodingIds = new WeakHashMap<>();

	public static byte[] getStandardEncoding(ABISClientObject obj) {
		if (obj instanceof StructuredTemplate)
			return Templates.encode(StructuredTemplateNatives.template((StructuredTemplate) obj));
		return (byte[]) call(obj, "getEncoding", new Class<?>[0]);
	}

	public static void setStandardEncoding(ABISClientObject obj, byte[] encoding) {
		if (obj instanceof StructuredTemplate)
			StructuredTemplateNatives.setReferenceData((StructuredTemplate) obj, encoding);
		else
			call(obj, "setEncoding", new Class<?>[] {byte[].class}, (Object) encoding);
		synchronized (decodingIds) {
			decodingIds.put(obj, crc(encoding));
		}
	}

	public static String getTextEncoding(ABISClientObject obj) {
		return Base64.getEncoder().encodeToString(getStandardEncoding(obj));
	}

	public static void setTextEncoding(ABISClientObject obj, String encoding) {
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(encoding.trim());
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new ABISClientException("Not a text encoding", ErrorStatusCodes.INVALID_PARAMETER);
		}
		setStandardEncoding(obj, bytes);
	}

	public static long getSerializationID(ABISClientObject obj) {
		return crc(getStandardEncoding(obj));
	}

	public static long getDecodingID(ABISClientObject obj) {
		synchronized (decodingIds) {
			Long id = decodingIds.get(obj);
			return id == null ? 0 : id;
		}
	}

	private static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/** Calls the object's own encoding method (one its class declares, not ABISClientObject's) */
	private static Object call(ABISClientObject obj, String name, Class<?>[] types, Object... args) {
		try {
			Method method = obj.getClass().getMethod(name, types);
			if (method.getDeclaringClass() == ABISClientObject.class)
				throw new ABISClientException(obj.getClass().getSimpleName() + " has no standard encoding", ErrorStatusCodes.INVALID_PARAMETER);
			return method.invoke(obj, args);
		} catch (NoSuchMethodException | IllegalAccessException e) {
			throw new ABISClientException("No encoding for " + obj.getClass().getSimpleName(), ErrorStatusCodes.INVALID_PARAMETER);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new ABISClientException("Encoding failed", e.getCause());
		}
	}
}
