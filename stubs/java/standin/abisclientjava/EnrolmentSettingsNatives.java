// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.EnrolmentSettings;
import com.eltenix.abisclient.EnrolmentSettings.Switch;
import com.eltenix.abisclient.EnrolmentSettings.Threshold;
import com.eltenix.abisclient.ErrorStatusCodes;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of EnrolmentSettings. Settings are written as "Name=value" lines of the public fields of
 * Switch and Threshold; the whole settings as a [switches] and a [thresholds] section.
 */
public class EnrolmentSettingsNatives {

	static final String SWITCHES = "[switches]";
	static final String THRESHOLDS = "[thresholds]";

	public static String toString(EnrolmentSettings self) {
		return SWITCHES + "\n" + switchesToString(self.getSwitchSettings()) + THRESHOLDS + "\n"
				+ thresholdsToString(self.getThresholdSettings());
	}

	public static void fromString(EnrolmentSettings self, String text) {
		int switches = text == null ? -1 : text.indexOf(SWITCHES);
		int thresholds = text == null ? -1 : text.indexOf(THRESHOLDS);
		if (switches < 0 || thresholds < switches)
			throw new ABISClientException("Not enrolment settings", ErrorStatusCodes.INVALID_PARAMETER);
		switchesFromString(self.getSwitchSettings(), text.substring(switches + SWITCHES.length(), thresholds));
		thresholdsFromString(self.getThresholdSettings(), text.substring(thresholds + THRESHOLDS.length()));
	}

	public static String switchesToString(Switch settings) {
		return write(settings);
	}

	public static void switchesFromString(Switch settings, String text) {
		read(settings, text);
	}

	public static String thresholdsToString(Threshold settings) {
		return write(settings);
	}

	public static void thresholdsFromString(Threshold settings, String text) {
		read(settings, text);
	}

	private static String write(Object settings) {
		StringBuilder result = new StringBuilder();
		try {
			for (Field field : settings.getClass().getFields())
				if (!Modifier.isStatic(field.getModifiers()))
					result.append(field.getName()).append('=').append(field.get(settings)).append('\n');
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return result.toString();
	}

	private static void read(Object settings, String text) {
		if (text == null)
			throw new ABISClientException("No settings text", ErrorStatusCodes.INVALID_PARAMETER);
		for (String line : text.split("\\R")) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			int eq = line.indexOf('=');
			try {
				Field field = settings.getClass().getField(line.substring(0, Math.max(0, eq)).trim());
				String value = line.substring(eq + 1).trim();
				if (field.getType() == boolean.class)
					field.setBoolean(settings, Boolean.parseBoolean(value));
				else if (field.getType() == int.class)
					field.setInt(settings, (int) Double.parseDouble(value));
				else
					field.setDouble(settings, Double.parseDouble(value));
			} catch (NoSuchFieldException | NumberFormatException | StringIndexOutOfBoundsException e) {
				throw new ABISClientException("Bad setting: " + line, ErrorStatusCodes.INVALID_PARAMETER);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
