// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of ABISClientUtils. Splits a multi-finger ANSI 378 (or ISO 19794-2) minutiae record into one
 * record per finger view, keyed by the finger position.
 */
public class ABISClientUtilsNatives {

	public static Map<String, byte[]> extractTemplates(byte[] ansi378Data) {
		Templates.MinutiaRecord record = Templates.decodeMinutiae(ansi378Data);
		Map<String, byte[]> result = new TreeMap<>();
		for (Templates.FingerView view : record.views) {
			Templates.MinutiaRecord single = new Templates.MinutiaRecord();
			single.ansi = record.ansi;
			single.width = record.width;
			single.height = record.height;
			single.resolution = record.resolution;
			single.views.add(view);
			result.put(String.valueOf(view.finger), Templates.encodeMinutiae(single));
		}
		return result;
	}
}
