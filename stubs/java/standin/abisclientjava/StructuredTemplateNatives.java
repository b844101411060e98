// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.util.ArrayList;
import java.util.List;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.MinutiaTemplate;
import com.eltenix.abisclient.transport.FingerEnrollmentReference;
import com.eltenix.abisclient.transport.StructuredTemplate;
import com.eltenix.afis.jaxb.utils.InspectJAXBUtils;

import standin.Handles;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava, not the real SDK:
 * the natives of StructuredTemplate, holding one decoded reference (Templates). Its algorithm encodings are
 * the reference itself under its algorithm name, and its minutiae as "ISO" (ISO 19794-2) and "ANSI" (ANSI 378).
 */
public class StructuredTemplateNatives {

	static final String ISO = "ISO";
	static final String ANSI = "ANSI";

	static class State {
		Templates.Template template;
	}

	/** The ABIS3 (Inspect) template name of an algorithm or format name, the name itself when it has none */
	public static String asABIS3TemplateName(String format) {
		String name = format == null ? null : InspectJAXBUtils.asInspectAlgorithmID(format);
		return name == null ? format : name;
	}

	public static void initHandle(StructuredTemplate self) {
		Handles.attach(self, new State());
	}

	public static void closeHandle(StructuredTemplate self) {
		Handles.release(self);
	}

	static Templates.Template template(StructuredTemplate self) {
		State state = Handles.get(self);
		if (state == null)
			throw new ABISClientException("Template disposed", ErrorStatusCodes.INVALID_CONTEXT_HANDLE);
		if (state.template == null)
			throw new ABISClientException("Template holds no reference", ErrorStatusCodes.INVALID_REFERENCE_HANDLE);
		return state.template;
	}

	/** Loads the template from a finger enrolment encoding (FingerEnrollmentReference) or a bare reference */
	public static void decodeFingerEnrollment(StructuredTemplate self, byte[] referenceData) {
		byte[] reference = referenceData;
		if (!Templates.isTemplate(referenceData)) {
			FingerEnrollmentReference finger = new FingerEnrollmentReference(referenceData);
			reference = finger.getReferenceDataItem() == null ? null : finger.getReferenceDataItem().getReferenceData();
		}
		setReferenceData(self, reference);
	}

	public static void setReferenceData(StructuredTemplate self, byte[] referenceData) {
		Templates.Template template = Templates.decode(referenceData);
		State state = Handles.get(self);
		state.template = template;
	}

	public static List<String> getAlgorithms(StructuredTemplate self) {
		List<String> result = new ArrayList<>();
		result.add(template(self).algorithm);
		return result;
	}

	/** The encoding in an algorithm's format (the template's own algorithm, ISO or ANSI), null for any other */
	public static byte[] getAlgorithmEncoding(StructuredTemplate self, String name) {
		Templates.Template template = template(self);
		if (template.algorithm.equalsIgnoreCase(name))
			return Templates.encode(template);
		if (ISO.equalsIgnoreCase(name) || ANSI.equalsIgnoreCase(name)) {
			Templates.MinutiaRecord record = Templates.minutiaRecord(template);
			record.ansi = ANSI.equalsIgnoreCase(name);
			return Templates.encodeMinutiae(record);
		}
		return null;
	}

	public static int getFingerID(StructuredTemplate self) {
		return template(self).fingerId;
	}

	public static int getAlgorithmVersion(StructuredTemplate self) {
		return template(self).version;
	}

	/** The encoding of the algorithm whose ABIS3 template name is name, null when none has it */
	public static byte[] getABIS3TemplateEncoding(StructuredTemplate self, String name) {
		for (String algorithm : getAlgorithms(self))
			if (asABIS3TemplateName(algorithm).equalsIgnoreCase(name))
				return getAlgorithmEncoding(self, algorithm);
		return null;
	}

	public static byte[] getISOEncoding(StructuredTemplate self) {
		return getAlgorithmEncoding(self, ISO);
	}

	public static MinutiaTemplate getMinutiaTemplate(StructuredTemplate self) {
		return new MinutiaTemplate(getISOEncoding(self));
	}

	public static void compactReference(StructuredTemplate self) {
		setReferenceData(self, ImageContextSDKNatives.compactReferenceData(Templates.encode(template(self))));
	}

	public static byte[] getRawEncoding(StructuredTemplate self, String algorithm) {
		return getAlgorithmEncoding(self, algorithm);
	}
}
