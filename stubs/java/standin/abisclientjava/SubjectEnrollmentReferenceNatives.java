// Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK).
package standin.abisclientjava;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBException;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.ErrorStatusCodes;
import com.eltenix.abisclient.Enums;
import com.eltenix.abisclient.service.ABISOperation;
import com.eltenix.abisclient.transport.FingerEnrollmentReference;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.abisclient.utils.ABISClientTransformUtils;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.platform.utils.EncodingUtils;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.Reference;

import standin.Handles;
import standin.abisclientjava.FingerEnrollmentReferenceNatives.State;

/**
 * Part of the plain stand-in for the proprietary native library ABISClientJava (not the real SDK):
 * the natives of transport.SubjectEnrollmentReference. A subject holds its IDs, the finger samples
 * (copies of FingerEnrollmentReference states, per finger in the order added) and its enrolment targets;
 * samples are compared with the stand-in's Templates core on the FAR-equivalent 0..100 score scale.
 * A sample is usable when it has reference data and its quality reaches the quality threshold; a target
 * finger is complete when it has the target number of usable samples.
 */
public class SubjectEnrollmentReferenceNatives {

	static final int MAGIC = 0x53455231; // "SER1"

	static int fingerDataSize = 0;
	static int[] defaultTargetFingers = {2, 7};
	static int defaultTargetSampleCount = 2;
	static int defaultQualityThreshold = 40;
	static int defaultCrossFingerThreshold = Templates.log10Score(Templates.MATCH_THRESHOLD);
	static int defaultInterSampleThreshold = Templates.log10Score(Templates.MATCH_THRESHOLD);

	/** What the native side holds for one subject */
	static class Subject {
		String subjectID;
		String requestID;
		String domainName = "";
		int[] targetFingers = defaultTargetFingers.clone();
		int targetSampleCount = defaultTargetSampleCount;
		int qualityThreshold = defaultQualityThreshold;
		int crossFingerThreshold = defaultCrossFingerThreshold;
		int interSampleThreshold = defaultInterSampleThreshold;
		Map<Integer, List<State>> samples = new TreeMap<>();

		List<State> samples(int finger) {
			List<State> result = samples.get(finger);
			return result == null ? new ArrayList<>() : result;
		}

		boolean isUsable(State sample, int minimumScore) {
			return sample.hasReference() && sample.quality >= (minimumScore < 0 ? qualityThreshold : minimumScore);
		}

		int usableCount(int finger, int minimumScore) {
			int result = 0;
			for (State sample : samples(finger)) {
				if (isUsable(sample, minimumScore)) {
					result++;
				}
			}
			return result;
		}

		void removeEmptyFingers() {
			samples.values().removeIf(List::isEmpty);
		}
	}

	static Subject subject(SubjectEnrollmentReference self) {
		return Handles.get(self);
	}

	/** Score 0..100 of two samples, 0 when either has no reference data */
	static int score(State a, State b) {
		return a.hasReference() && b.hasReference() ? Templates.log10Score(Templates.match(a.referenceData, b.referenceData)) : 0;
	}

	static int[] toArray(List<Integer> values) {
		return values.stream().mapToInt(Integer::intValue).toArray();
	}

	public static void initHandle(SubjectEnrollmentReference self) {
		Handles.attach(self, new Subject());
	}

	public static void closeHandle(SubjectEnrollmentReference self) {
		Handles.release(self);
	}

	public static String getSubjectID(SubjectEnrollmentReference self) {
		return subject(self).subjectID;
	}

	public static void setSubjectID(SubjectEnrollmentReference self, String subjectID) {
		subject(self).subjectID = subjectID;
	}

	/** The request ID set, else the subject ID */
	public static String getRequestID(SubjectEnrollmentReference self) {
		Subject subject = subject(self);
		return subject.requestID != null ? subject.requestID : subject.subjectID;
	}

	public static void setRequestID(SubjectEnrollmentReference self, String requestID) {
		subject(self).requestID = requestID;
	}

	public static String getDomainName(SubjectEnrollmentReference self) {
		return subject(self).domainName;
	}

	public static void setDomainName(SubjectEnrollmentReference self, String name) {
		subject(self).domainName = name;
	}

	public static String toXml2(SubjectEnrollmentReference self, int schemaMode) {
		return toXml3(self, schemaMode, ABISOperation.Insert.ordinal());
	}

	/** The Inspect request of the subject for the operation, as the project's ABISClientTransformUtils builds it */
	public static String toXml3(SubjectEnrollmentReference self, int schemaMode, int operation) {
		InspectOperationType type = InspectOperationType.valueOf(ABISOperation.values()[operation].name().toUpperCase());
		boolean useV6 = schemaMode == Enums.GKXmlSchema.ABIS4.ordinal();
		InspectRequest request = ABISClientTransformUtils.asInspectRequest(self, type, false, useV6);
		try {
			return JAXBMarshallUtils.marshallXML(InspectRequest.class, request);
		} catch (JAXBException e) {
			throw new ABISClientException("Unable to write the subject as XML", e);
		}
	}

	public static int[] getFingersPresent(SubjectEnrollmentReference self) {
		return toArray(new ArrayList<>(subject(self).samples.keySet()));
	}

	public static FingerEnrollmentReference getReferenceForFingerSample(SubjectEnrollmentReference self, int fingerID, int sampleID) {
		List<State> samples = subject(self).samples(fingerID);
		if (sampleID < 0 || sampleID >= samples.size()) {
			throw new ABISClientException("No sample " + sampleID + " of finger " + fingerID, ErrorStatusCodes.INVALID_IMAGE_INDEX);
		}
		return FingerEnrollmentReferenceNatives.asReference(samples.get(sampleID));
	}

	/** The samples' reference data of the finger consolidated into one, null when the finger has none */
	public static byte[] getConsolidatedReferenceData(SubjectEnrollmentReference self, int fingerId) {
		List<Templates.Template> templates = new ArrayList<>();
		for (State sample : subject(self).samples(fingerId)) {
			if (sample.hasReference()) {
				templates.add(Templates.decode(sample.referenceData));
			}
		}
		return templates.isEmpty() ? null : Templates.encode(Templates.consolidate(templates, false));
	}

	public static int getFingerSampleCount(SubjectEnrollmentReference self, int fingerID) {
		return subject(self).samples(fingerID).size();
	}

	public static int getFingerInstanceCount(SubjectEnrollmentReference self) {
		return subject(self).samples.size();
	}

	public static int getUsableFingerSampleCount(SubjectEnrollmentReference self, int fingerID, int minimumScore) {
		return subject(self).usableCount(fingerID, minimumScore);
	}

	public static void add(SubjectEnrollmentReference self, FingerEnrollmentReference reference) {
		State sample = FingerEnrollmentReferenceNatives.state(reference).copy();
		subject(self).samples.computeIfAbsent(sample.fingerID, f -> new ArrayList<>()).add(sample);
	}

	/** Adds the reference only when it is usable and consistent with the samples held */
	public static boolean addChecked(SubjectEnrollmentReference self, FingerEnrollmentReference reference) {
		List<Integer> matchFingers = new ArrayList<>();
		boolean accepted = subject(self).isUsable(FingerEnrollmentReferenceNatives.state(reference), -1)
				&& checkReferenceConsistent(self, reference, new ArrayList<>(), matchFingers) && matchFingers.isEmpty();
		if (accepted) {
			add(self, reference);
		}
		return accepted;
	}

	public static void setEncoding(SubjectEnrollmentReference self, byte[] encoding) {
		Subject subject = new Subject();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(encoding));
			if (in.readInt() != MAGIC) {
				throw new ABISClientException("Not a subject enrollment reference encoding", ErrorStatusCodes.INVALID_SUBJECT_HANDLE);
			}
			subject.subjectID = EncodingUtils.decodeString(in);
			subject.requestID = EncodingUtils.decodeString(in);
			subject.domainName = EncodingUtils.decodeString(in);
			subject.targetFingers = new int[in.readInt()];
			for (int ix = 0; ix < subject.targetFingers.length; ix++) {
				subject.targetFingers[ix] = in.readInt();
			}
			subject.targetSampleCount = in.readInt();
			subject.qualityThreshold = in.readInt();
			subject.crossFingerThreshold = in.readInt();
			subject.interSampleThreshold = in.readInt();
			int nFingers = in.readInt();
			for (int ix = 0; ix < nFingers; ix++) {
				int finger = in.readInt();
				int nSamples = in.readInt();
				List<State> samples = new ArrayList<>();
				for (int jx = 0; jx < nSamples; jx++) {
					State sample = new State();
					sample.read(in);
					samples.add(sample);
				}
				subject.samples.put(finger, samples);
			}
		} catch (IOException e) {
			throw new ABISClientException("Unable to decode subject enrollment reference", e);
		}
		Handles.release(self);
		Handles.attach(self, subject);
	}

	public static byte[] getEncoding(SubjectEnrollmentReference self) {
		Subject subject = subject(self);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(MAGIC);
			EncodingUtils.encodeString(out, subject.subjectID);
			EncodingUtils.encodeString(out, subject.requestID);
			EncodingUtils.encodeString(out, subject.domainName);
			out.writeInt(subject.targetFingers.length);
			for (int finger : subject.targetFingers) {
				out.writeInt(finger);
			}
			out.writeInt(subject.targetSampleCount);
			out.writeInt(subject.qualityThreshold);
			out.writeInt(subject.crossFingerThreshold);
			out.writeInt(subject.interSampleThreshold);
			out.writeInt(subject.samples.size());
			for (Map.Entry<Integer, List<State>> entry : subject.samples.entrySet()) {
				out.writeInt(entry.getKey());
				out.writeInt(entry.getValue().size());
				for (State sample : entry.getValue()) {
					sample.write(out);
				}
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new ABISClientException("Unable to encode subject enrollment reference", e);
		}
	}

	public static int getEncodingSize(SubjectEnrollmentReference self) {
		return getEncoding(self).length;
	}

	public static void setFingerDataSize(int size) {
		fingerDataSize = size;
	}

	public static int getFingerDataSize() {
		return fingerDataSize;
	}

	public static void setDefaultTargetFingers(int[] tracking) {
		defaultTargetFingers = tracking.clone();
	}

	public static int[] getDefaultTargetFingers() {
		return defaultTargetFingers.clone();
	}

	public static void setDefaultTargetSampleCount(int count) {
		defaultTargetSampleCount = count;
	}

	public static int getDefaultTargetSampleCount() {
		return defaultTargetSampleCount;
	}

	public static void setDefaultQualityThreshold(int qualityThreshold) {
		defaultQualityThreshold = qualityThreshold;
	}

	public static int getDefaultQualityThreshold() {
		return defaultQualityThreshold;
	}

	public static void setTargetFingers(SubjectEnrollmentReference self, int[] tracking) {
		subject(self).targetFingers = tracking.clone();
	}

	public static int[] getTargetFingers(SubjectEnrollmentReference self) {
		return subject(self).targetFingers.clone();
	}

	public static void setTargetSampleCount(SubjectEnrollmentReference self, int count) {
		subject(self).targetSampleCount = count;
	}

	public static int getTargetSampleCount(SubjectEnrollmentReference self) {
		return subject(self).targetSampleCount;
	}

	public static void setQualityThreshold(SubjectEnrollmentReference self, int threshold) {
		subject(self).qualityThreshold = threshold;
	}

	public static int getQualityThreshold(SubjectEnrollmentReference self) {
		return subject(self).qualityThreshold;
	}

	/** Removes the samples that are not usable (of one finger, or all with -1; one sample index, or all with -1) */
	public static void purgeReferences(SubjectEnrollmentReference self, int fingerID, int referenceID) {
		Subject subject = subject(self);
		for (Map.Entry<Integer, List<State>> entry : subject.samples.entrySet()) {
			if (fingerID >= 0 && entry.getKey() != fingerID) {
				continue;
			}
			List<State> samples = entry.getValue();
			for (int ix = samples.size() - 1; ix >= 0; ix--) {
				if ((referenceID < 0 || referenceID == ix) && !subject.isUsable(samples.get(ix), -1)) {
					samples.remove(ix);
				}
			}
		}
		subject.removeEmptyFingers();
	}

	/** Keeps the best-quality samples of each finger up to the limit (the target sample count with -1) */
	public static void purgeLimit(SubjectEnrollmentReference self, int capacityLimit) {
		Subject subject = subject(self);
		int limit = capacityLimit < 0 ? subject.targetSampleCount : capacityLimit;
		sortReferences(self);
		for (List<State> samples : subject.samples.values()) {
			while (samples.size() > limit) {
				samples.remove(samples.size() - 1);
			}
		}
		subject.removeEmptyFingers();
	}

	public static int[] getFingersComplete(SubjectEnrollmentReference self, int legacyParam1, int legacyParam2) {
		Subject subject = subject(self);
		return Arrays.stream(subject.targetFingers).filter(f -> subject.usableCount(f, -1) >= subject.targetSampleCount).toArray();
	}

	public static int[] getFingersInProgress(SubjectEnrollmentReference self, int legacyParam1, int legacyParam2) {
		Subject subject = subject(self);
		return Arrays.stream(subject.targetFingers).filter(f -> {
			int usable = subject.usableCount(f, -1);
			return usable > 0 && usable < subject.targetSampleCount;
		}).toArray();
	}

	public static int[] getFingersIncomplete(SubjectEnrollmentReference self, int legacyParam1, int legacyParam2) {
		Subject subject = subject(self);
		return Arrays.stream(subject.targetFingers).filter(f -> subject.usableCount(f, -1) < subject.targetSampleCount).toArray();
	}

	public static int[] getUsableFingersPresent(SubjectEnrollmentReference self, int legacyParam1) {
		Subject subject = subject(self);
		return subject.samples.keySet().stream().mapToInt(Integer::intValue).filter(f -> subject.usableCount(f, -1) > 0).toArray();
	}

	public static String printReferenceState(SubjectEnrollmentReference self) {
		Subject subject = subject(self);
		StringBuilder result = new StringBuilder();
		result.append("Subject ").append(subject.subjectID).append(" domain '").append(subject.domainName).append("' targets ")
				.append(Arrays.toString(subject.targetFingers)).append(" x").append(subject.targetSampleCount)
				.append(" quality>=").append(subject.qualityThreshold).append('\n');
		for (Map.Entry<Integer, List<State>> entry : subject.samples.entrySet()) {
			List<Integer> qualities = new ArrayList<>();
			for (State sample : entry.getValue()) {
				qualities.add(sample.quality);
			}
			int usable = subject.usableCount(entry.getKey(), -1);
			result.append("Finger ").append(entry.getKey()).append(": ").append(entry.getValue().size()).append(" samples, quality ")
					.append(qualities).append(", usable ").append(usable)
					.append(usable >= subject.targetSampleCount ? " complete" : " incomplete").append('\n');
		}
		return result.toString();
	}

	/** Orders each finger's samples by quality, best first */
	public static void sortReferences(SubjectEnrollmentReference self) {
		for (List<State> samples : subject(self).samples.values()) {
			samples.sort(Comparator.comparingInt((State s) -> s.quality).reversed());
		}
	}

	public static void setDefaultConsistencyThresholds(int crossfinger, int inter) {
		defaultCrossFingerThreshold = crossfinger;
		defaultInterSampleThreshold = inter;
	}

	public static void setConsistencyThresholds(SubjectEnrollmentReference self, int crossfinger, int inter) {
		subject(self).crossFingerThreshold = crossfinger;
		subject(self).interSampleThreshold = inter;
	}

	public static int getDefaultCrossFingerThreshold() {
		return defaultCrossFingerThreshold;
	}

	public static int getDefaultInterSampleThreshold() {
		return defaultInterSampleThreshold;
	}

	public static int getCrossFingerThreshold(SubjectEnrollmentReference self) {
		return subject(self).crossFingerThreshold;
	}

	public static int getInterSampleThreshold(SubjectEnrollmentReference self) {
		return subject(self).interSampleThreshold;
	}

	/** Removes one sample of the finger, or all of them with sampleID -1 */
	public static void removeSamples(SubjectEnrollmentReference self, int fingerID, int sampleID) {
		Subject subject = subject(self);
		List<State> samples = subject.samples(fingerID);
		if (sampleID < 0) {
			samples.clear();
		} else if (sampleID < samples.size()) {
			samples.remove(sampleID);
		}
		subject.removeEmptyFingers();
	}

	/**
	 * Self-consistent when the reference matches every sample of its finger (at the inter-sample threshold);
	 * fills the indexes of the samples it does not match and the other fingers it matches (at the cross-finger
	 * threshold).
	 */
	public static boolean checkReferenceConsistent(SubjectEnrollmentReference self, FingerEnrollmentReference reference,
			List<Integer> matchSamples, List<Integer> matchFingers) {
		Subject subject = subject(self);
		State probe = FingerEnrollmentReferenceNatives.state(reference);
		List<State> own = subject.samples(probe.fingerID);
		for (int ix = 0; ix < own.size(); ix++) {
			if (score(probe, own.get(ix)) < subject.interSampleThreshold) {
				matchSamples.add(ix);
			}
		}
		for (Map.Entry<Integer, List<State>> entry : subject.samples.entrySet()) {
			if (entry.getKey() != probe.fingerID && bestScore(probe, entry.getValue()) >= subject.crossFingerThreshold) {
				matchFingers.add(entry.getKey());
			}
		}
		return matchSamples.isEmpty();
	}

	static int bestScore(State probe, List<State> samples) {
		int result = 0;
		for (State sample : samples) {
			result = Math.max(result, score(probe, sample));
		}
		return result;
	}

	static boolean hasCrossFingerMatch(Subject subject, State probe) {
		for (Map.Entry<Integer, List<State>> entry : subject.samples.entrySet()) {
			if (entry.getKey() != probe.fingerID && bestScore(probe, entry.getValue()) >= subject.crossFingerThreshold) {
				return true;
			}
		}
		return false;
	}

	/** Removes the samples of the reference's finger it does not match and the samples of other fingers it matches */
	public static void removeInconsistentDependencies(SubjectEnrollmentReference self, FingerEnrollmentReference reference) {
		Subject subject = subject(self);
		State probe = FingerEnrollmentReferenceNatives.state(reference);
		for (Map.Entry<Integer, List<State>> entry : subject.samples.entrySet()) {
			boolean own = entry.getKey() == probe.fingerID;
			for (Iterator<State> it = entry.getValue().iterator(); it.hasNext();) {
				int score = score(probe, it.next());
				if (own ? score < subject.interSampleThreshold : score >= subject.crossFingerThreshold) {
					it.remove();
				}
			}
		}
		subject.removeEmptyFingers();
	}

	/**
	 * Fills the scores of the reference against each sample of its finger and its best score against each finger
	 * present (in getFingersPresent order); sets whether it matches all its finger's samples; true when it does and
	 * matches no other finger.
	 */
	public static boolean checkReferenceMatchValues(SubjectEnrollmentReference self, FingerEnrollmentReference referenceUnderTest,
			Reference<Boolean> selfConsistent, List<Integer> sampleMatchScores, List<Integer> fingerScores) {
		Subject subject = subject(self);
		State probe = FingerEnrollmentReferenceNatives.state(referenceUnderTest);
		boolean self2 = true;
		for (State sample : subject.samples(probe.fingerID)) {
			int score = score(probe, sample);
			sampleMatchScores.add(score);
			self2 &= score >= subject.interSampleThreshold;
		}
		for (Map.Entry<Integer, List<State>> entry : subject.samples.entrySet()) {
			fingerScores.add(bestScore(probe, entry.getValue()));
		}
		selfConsistent.set(self2);
		return self2 && !hasCrossFingerMatch(subject, probe);
	}

	/**
	 * Fills, for each sample of the finger, its lowest score against the finger's other samples (-1 with no
	 * other sample); returns the lowest of them, -1 with fewer than two samples.
	 */
	public static int getFingerSampleMatchInfo(SubjectEnrollmentReference self, int fingerID, List<Integer> sampleScores) {
		List<State> samples = subject(self).samples(fingerID);
		int result = -1;
		for (int ix = 0; ix < samples.size(); ix++) {
			int lowest = -1;
			for (int jx = 0; jx < samples.size(); jx++) {
				if (jx != ix) {
					int score = score(samples.get(ix), samples.get(jx));
					lowest = lowest < 0 ? score : Math.min(lowest, score);
				}
			}
			sampleScores.add(lowest);
			if (lowest >= 0) {
				result = result < 0 ? lowest : Math.min(result, lowest);
			}
		}
		return result;
	}

	/** Fills each finger's getFingerSampleMatchInfo value (in getFingersPresent order); returns the lowest of them, or -1 */
	public static int getSampleMatchInfo(SubjectEnrollmentReference self, List<Integer> sampleScores) {
		int result = -1;
		for (int finger : subject(self).samples.keySet()) {
			int score = getFingerSampleMatchInfo(self, finger, new ArrayList<>());
			sampleScores.add(score);
			if (score >= 0) {
				result = result < 0 ? score : Math.min(result, score);
			}
		}
		return result;
	}
}
