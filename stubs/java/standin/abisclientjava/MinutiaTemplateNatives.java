// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.Minutia;
import com.eltenix.abisclient.MinutiaTemplate;

import standin.Handles;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of MinutiaTemplate, holding the first finger view of an ISO 19794-2 / ANSI 378 record
 * (Templates.decodeMinutiae).
 */
public class MinutiaTemplateNatives {

	static Templates.MinutiaRecord record(MinutiaTemplate self) {
		Templates.MinutiaRecord record = Handles.get(self);
		if (record == null)
			throw new ABISClientException("Minutia template disposed", ErrorStatusCodes.INVALID_CONTEXT_HANDLE);
		return record;
	}

	static Templates.FingerView view(MinutiaTemplate self) {
		Templates.MinutiaRecord record = record(self);
		return record.views.isEmpty() ? new Templates.FingerView() : record.views.get(0);
	}

	public static void initHandle(MinutiaTemplate self) {
		Handles.attach(self, new Templates.MinutiaRecord());
	}

	public static void closeHandle(MinutiaTemplate self) {
		Handles.release(self);
	}

	public static int getMinutiaCount(MinutiaTemplate self) {
		return view(self).minutiae.size();
	}

	public static int getWidth(MinutiaTemplate self) {
		return record(self).width;
	}

	public static int getHeight(MinutiaTemplate self) {
		return record(self).height;
	}

	public static int getQuality(MinutiaTemplate self) {
		return view(self).quality;
	}

	public static void decodeISO(MinutiaTemplate self, byte[] isoData) {
		Templates.MinutiaRecord record = Templates.decodeMinutiae(isoData);
		Templates.MinutiaRecord held = record(self);
		held.ansi = record.ansi;
		held.width = record.width;
		held.height = record.height;
		held.resolution = record.resolution;
		held.views = record.views;
	}

	/** The held minutiae as an ISO 19794-2 record */
	public static byte[] encodeISO(MinutiaTemplate self) {
		Templates.MinutiaRecord held = record(self);
		Templates.MinutiaRecord iso = new Templates.MinutiaRecord();
		iso.width = held.width;
		iso.height = held.height;
		iso.resolution = held.resolution;
		iso.views = held.views;
		return Templates.encodeMinutiae(iso);
	}

	public static String toString(MinutiaTemplate self) {
		Templates.FingerView view = view(self);
		StringBuilder result = new StringBuilder();
		result.append("MinutiaTemplate[finger=").append(view.finger).append(", width=").append(getWidth(self))
				.append(", height=").append(getHeight(self)).append(", quality=").append(view.quality)
				.append(", minutiae=").append(view.minutiae.size()).append(']');
		for (Minutia m : view.minutiae)
			result.append("\n(").append(m.getX()).append(',').append(m.getY()).append(") angle=").append(m.getAngle())
					.append(" type=").append(m.getType()).append(" quality=").append(m.getQuality());
		return result.toString();
	}

	public static Minutia getMinutiaAt(MinutiaTemplate self, int i) {
		Templates.FingerView view = view(self);
		if (i < 0 || i >= view.minutiae.size())
			throw new ABISClientException("No minutia " + i, ErrorStatusCodes.INVALID_PARAMETER);
		return view.minutiae.get(i);
	}
}
