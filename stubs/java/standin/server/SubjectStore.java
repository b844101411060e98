// Part of the plain stand-in for the ABIS partner server and ABIS direct (not the real server).
package standin.server;

import com.eltenix.afis.jaxb.InspectEnrolment;
import com.eltenix.afis.jaxb.InspectImage;
import com.eltenix.afis.jaxb.InspectInstanceScore;
import com.eltenix.afis.jaxb.InspectMatch;
import com.eltenix.afis.jaxb.InspectModalityType;
import com.eltenix.afis.jaxb.InspectOperationResultType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectReference;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectRequestReference;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.afis.jaxb.InspectSubjectReference;
import com.eltenix.afis.jaxb.InspectTemplate;
import com.eltenix.abisclient.service.entity.RequestEntityUtils;
import com.eltenix.partner.biographic.BiographicIdentifier;
import com.eltenix.partner.biographic.mock.MockBiographicRecordDAO;
import com.eltenix.platform.utils.JAXBMarshallUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.abisclientjava.Templates;

/**
 * Part of the plain stand-in for the ABIS partner server and ABIS direct (not the real server): the subjects,
 * biographic records, legacy registrations and request results it holds in memory, and the Inspect request
 * processing (INSERT, QUERY, VERIFY, UPDATE, EXPORT, COMPARE, ENQUIRE) over them. Scores come from the
 * template comparison of the SDK stand-in (standin.abisclientjava.Templates) on its FAR-equivalent scale 0..100.
 */
public class SubjectStore {
	static Logger logger = LoggerFactory.getLogger(SubjectStore.class);

	/** Subject score over which a candidate is a hit (the SDK stand-in's match threshold on the 0..100 scale) */
	public static final int HIT_SCORE = Templates.log10Score(Templates.MATCH_THRESHOLD);

	final Map<String, InspectEnrolment> subjects = new LinkedHashMap<>();
	final Map<String, InspectEnrolment> legacySubjects = new LinkedHashMap<>();
	final Map<String, InspectResponse> results = new LinkedHashMap<>();
	final List<String> pendingDeletes = new ArrayList<>();
	MockBiographicRecordDAO biographicRecords = new MockBiographicRecordDAO();
	final Map<String, Boolean> links = new LinkedHashMap<>();
	final Map<String, Boolean> duplicateDecisions = new LinkedHashMap<>();
	final List<String> missedDuplicates = new ArrayList<>();
	final AtomicLong nextRequest = new AtomicLong(1);
	boolean enforceDomainFilter = true;
	boolean testMode = false;

	public synchronized MockBiographicRecordDAO getBiographicRecords() {
		return biographicRecords;
	}

	public synchronized boolean isEnforceDomainFilter() {
		return enforceDomainFilter;
	}

	public synchronized void setEnforceDomainFilter(boolean value) {
		enforceDomainFilter = value;
	}

	public synchronized boolean isTestMode() {
		return testMode;
	}

	public synchronized void setTestMode(boolean value) {
		testMode = value;
	}

	/**
	 * Parses and runs an Inspect request, giving the response XML
	 */
	public String process(String xmlRequest) throws Exception {
		InspectRequest request = JAXBMarshallUtils.unmarshallXML2(InspectRequest.class, xmlRequest);
		return JAXBMarshallUtils.marshallXML2(process(request, subjects));
	}

	/**
	 * Runs a request without waiting for it: the result is kept under a new request ID for ENQUIRE
	 */
	public String processNonBlocking(String xmlRequest) throws Exception {
		InspectRequest request = JAXBMarshallUtils.unmarshallXML2(InspectRequest.class, xmlRequest);
		String requestId = "nb-" + nextRequest.getAndIncrement();
		request.setRequestId(requestId);
		InspectResponse response = process(request, subjects);
		synchronized (this) {
			results.put(requestId, response);
		}
		return requestId;
	}

	public synchronized InspectResponse process(InspectRequest request, Map<String, InspectEnrolment> store) {
		InspectOperationType operation = request.getOperation();
		String id = request.getSubject() == null ? null : request.getSubject().getBiographicId();
		InspectEnrolment enrolment = request.getSubject() == null ? null : request.getSubject().getEnrolment();
		InspectResponse response = newResponse(request);
		switch (operation) {
		case INSERT:
			if (enrolment == null || id == null || id.isEmpty()) {
				response.setOperationResult(InspectOperationResultType.INVALID_REQUEST);
			} else {
				search(response, enrolment, store, null, id);
				store.put(id, enrolment);
			}
			break;
		case QUERY:
			if (enrolment == null) {
				response.setOperationResult(InspectOperationResultType.INVALID_REQUEST);
			} else {
				String domain = (id != null && isEnforceDomainFilter()) ? BiographicIdentifier.domainOf("x" + id) : null;
				search(response, enrolment, store, domain, null);
			}
			break;
		case VERIFY:
			verify(response, id, enrolment, store.get(id));
			break;
		case UPDATE:
			if (!store.containsKey(id)) {
				response.setOperationResult(InspectOperationResultType.UNKNOWN_SUBJECT);
			} else if (enrolment == null) {
				response.setOperationResult(InspectOperationResultType.INVALID_REQUEST);
			} else {
				store.put(id, enrolment);
				response.setOperationResult(InspectOperationResultType.SUCCESS);
			}
			break;
		case EXPORT:
			if (!store.containsKey(id)) {
				response.setOperationResult(InspectOperationResultType.UNKNOWN_SUBJECT);
			} else {
				response.setSubject(exportSubject(id, store.get(id)));
				response.setOperationResult(InspectOperationResultType.KNOWN_SUBJECT);
			}
			break;
		case COMPARE:
			String id2 = request.getSubject().getBiographicId2();
			if (!store.containsKey(id) || !store.containsKey(id2)) {
				response.setOperationResult(InspectOperationResultType.UNKNOWN_SUBJECT);
			} else {
				InspectMatch match = score(store.get(id), store.get(id2), id2);
				response.getMatches().getMatch().add(match);
				response.setOperationResult(match.getScore() > HIT_SCORE ? InspectOperationResultType.VERIFIED
						: InspectOperationResultType.NOT_VERIFIED);
			}
			break;
		case ENQUIRE:
			InspectResponse done = results.get(request.getRequestId());
			if (done != null) {
				response = done;
			} else {
				response.setOperationResult(InspectOperationResultType.INVALID_REQUEST);
				response.setResultDetails("Error:404:unknown request " + request.getRequestId());
			}
			break;
		default:
			response.setOperationResult(InspectOperationResultType.UNSUPPORTED_OPERATION);
			break;
		}
		return response;
	}

	private static InspectResponse newResponse(InspectRequest request) {
		InspectResponse response = new InspectResponse();
		response.setTimestamp(System.currentTimeMillis());
		InspectRequestReference ref = new InspectRequestReference();
		ref.setOperation(request.getOperation());
		ref.setRequestId(request.getRequestId());
		InspectSubjectReference subjectRef = new InspectSubjectReference();
		if (request.getSubject() != null) {
			subjectRef.setBiographicId(request.getSubject().getBiographicId());
			subjectRef.setBiographicId2(request.getSubject().getBiographicId2());
		}
		ref.setSubject(subjectRef);
		response.setRequest(ref);
		response.setMatches(new InspectResponse.Matches());
		return response;
	}

	private void search(InspectResponse response, InspectEnrolment probe, Map<String, InspectEnrolment> store,
			String domain, String exclude) {
		List<InspectMatch> hits = response.getMatches().getMatch();
		for (Map.Entry<String, InspectEnrolment> entry : store.entrySet()) {
			String candidate = entry.getKey();
			if (candidate.equals(exclude) || pendingDeletes.contains(candidate))
				continue;
			if (domain != null && !domain.isEmpty() && !domain.equals(BiographicIdentifier.domainOf(candidate)))
				continue;
			InspectMatch match = score(probe, entry.getValue(), candidate);
			if (match.getScore() > HIT_SCORE)
				hits.add(match);
		}
		hits.sort((a, b) -> Double.compare(b.getScore(), a.getScore()));
		response.setOperationResult(hits.isEmpty() ? InspectOperationResultType.NO_MATCHES_FOUND
				: InspectOperationResultType.MATCHES_FOUND);
	}

	private void verify(InspectResponse response, String id, InspectEnrolment probe, InspectEnrolment claimed) {
		if (claimed == null || pendingDeletes.contains(id)) {
			response.setOperationResult(InspectOperationResultType.UNKNOWN_SUBJECT);
		} else if (probe == null) {
			response.setOperationResult(InspectOperationResultType.INVALID_REQUEST);
		} else {
			InspectMatch match = score(probe, claimed, id);
			match.setVerified(match.getScore() > HIT_SCORE);
			response.getMatches().getMatch().add(match);
			response.setOperationResult(match.isVerified() ? InspectOperationResultType.VERIFIED
					: InspectOperationResultType.NOT_VERIFIED);
		}
	}

	/**
	 * The match of a probe against a stored subject: for each finger both have, the best template similarity on
	 * the 0..100 scale; the subject score is the mean over those fingers.
	 */
	static InspectMatch score(InspectEnrolment probe, InspectEnrolment gallery, String galleryId) {
		Map<Integer, List<byte[]>> probeTemplates = templates(probe);
		Map<Integer, List<byte[]>> galleryTemplates = templates(gallery);
		InspectMatch match = new InspectMatch();
		match.setBiographicId(galleryId);
		match.setEnrolmentId(gallery.getEnrolmentId());
		match.setInstanceScores(new InspectMatch.InstanceScores());
		double total = 0;
		for (Map.Entry<Integer, List<byte[]>> entry : probeTemplates.entrySet()) {
			List<byte[]> others = galleryTemplates.get(entry.getKey());
			if (others == null)
				continue;
			double best = 0;
			for (byte[] a : entry.getValue())
				for (byte[] b : others)
					best = Math.max(best, Templates.match(a, b));
			InspectInstanceScore instance = new InspectInstanceScore();
			instance.setInstanceId(entry.getKey());
			instance.setMatchInstanceId(entry.getKey());
			instance.setModality(InspectModalityType.FINGER);
			instance.setScore(Templates.log10Score(best));
			match.getInstanceScores().getInstanceScore().add(instance);
			total += instance.getScore();
		}
		int count = match.getInstanceScores().getInstanceScore().size();
		double score = count == 0 ? 0 : total / count;
		match.setScore(score);
		match.setEquivalentFAR(Math.pow(10, -score / 10));
		match.setDecision(score > HIT_SCORE ? "HIT" : "NO_HIT");
		return match;
	}

	/**
	 * The templates of each finger of an enrolment; a finger sent with images only gets one made from its
	 * first image that ImageIO reads
	 */
	static Map<Integer, List<byte[]>> templates(InspectEnrolment enrolment) {
		Map<Integer, List<byte[]>> result = new TreeMap<>();
		if (enrolment == null || enrolment.getReferences() == null)
			return result;
		for (InspectReference ref : enrolment.getReferences().getReference()) {
			List<byte[]> list = new ArrayList<>();
			if (ref.getTemplates() != null)
				for (InspectTemplate t : ref.getTemplates().getTemplate())
					if (Templates.isTemplate(t.getValue()))
						list.add(t.getValue());
			if (list.isEmpty() && ref.getImages() != null)
				for (InspectImage image : ref.getImages().getImage()) {
					byte[] template = fromImage(image, ref.getInstanceId());
					if (template != null) {
						list.add(template);
						break;
					}
				}
			if (!list.isEmpty())
				result.computeIfAbsent(ref.getInstanceId(), k -> new ArrayList<>()).addAll(list);
		}
		return result;
	}

	private static byte[] fromImage(InspectImage image, int finger) {
		try {
			BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.getValue()));
			if (read == null)
				return null;
			int w = read.getWidth(), h = read.getHeight();
			byte[] grey = new byte[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					int rgb = read.getRGB(x, y);
					grey[y * w + x] = (byte) ((((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3);
				}
			int resolution = image.getResolution() == null ? 500 : image.getResolution();
			return Templates.encode(Templates.fromImage(w, h, resolution, grey, 0, 0, w, h, finger, 0));
		} catch (Exception e) {
			logger.warn("No template from the image of finger {}: {}", finger, e.toString());
			return null;
		}
	}

	private static InspectSubject exportSubject(String id, InspectEnrolment enrolment) {
		InspectSubject subject = new InspectSubject();
		subject.setBiographicId(id);
		subject.setEnrolment(enrolment);
		return subject;
	}

	/**
	 * The finger bit mask of a stored subject (finger n in bit n-1), 0 when it isn't there
	 */
	public synchronized int fingerMask(String id, boolean legacy) {
		InspectEnrolment enrolment = (legacy ? legacySubjects : subjects).get(id);
		if (enrolment == null || (!legacy && pendingDeletes.contains(id)))
			return 0;
		List<Integer> fingers = new ArrayList<>();
		for (InspectReference ref : enrolment.getReferences().getReference())
			fingers.add(ref.getInstanceId());
		return RequestEntityUtils.computeInstanceID(fingers);
	}

	/**
	 * Marks a subject deleted (commitDeletes removes it); cascade also drops its biographic record
	 */
	public synchronized boolean delete(String id, boolean cascade) {
		boolean found = subjects.containsKey(id) && !pendingDeletes.contains(id);
		if (found)
			pendingDeletes.add(id);
		if (cascade)
			found |= biographicRecords.deleteBiographicProfileRecord(id);
		return found;
	}

	public synchronized boolean deleteDomain(String domain) {
		boolean found = false;
		for (String id : subjects.keySet())
			if (domain.equals(BiographicIdentifier.domainOf(id)) && !pendingDeletes.contains(id)) {
				pendingDeletes.add(id);
				found = true;
			}
		return found;
	}

	/**
	 * Removes the subjects marked deleted; true when there were any
	 */
	public synchronized boolean commitDeletes() {
		boolean any = !pendingDeletes.isEmpty();
		subjects.keySet().removeAll(pendingDeletes);
		pendingDeletes.clear();
		return any;
	}

	public synchronized boolean deleteLegacy(String id) {
		return legacySubjects.remove(id) != null;
	}

	/**
	 * Clears every subject, record and result; gives the number of subjects that were held
	 */
	public synchronized int reset() {
		int count = subjects.size();
		subjects.clear();
		legacySubjects.clear();
		results.clear();
		pendingDeletes.clear();
		links.clear();
		duplicateDecisions.clear();
		missedDuplicates.clear();
		biographicRecords = new MockBiographicRecordDAO();
		return count;
	}

	public synchronized int subjectCount() {
		return subjects.size() - pendingDeletes.size();
	}

	public synchronized InspectResponse compareAsVerify(String id1, String id2) {
		InspectRequest request = new InspectRequest();
		request.setOperation(InspectOperationType.VERIFY);
		request.setRequestId("advise-" + nextRequest.getAndIncrement());
		InspectSubject subject = new InspectSubject();
		subject.setBiographicId(id1);
		subject.setBiographicId2(id2);
		request.setSubject(subject);
		InspectResponse response = newResponse(request);
		InspectEnrolment first = subjects.get(id1), second = subjects.get(id2);
		if (first == null || second == null) {
			response.setOperationResult(InspectOperationResultType.UNKNOWN_SUBJECT);
		} else {
			InspectMatch match = score(first, second, id2);
			match.setVerified(match.getScore() > HIT_SCORE);
			response.getMatches().getMatch().add(match);
			response.setOperationResult(match.isVerified() ? InspectOperationResultType.VERIFIED
					: InspectOperationResultType.NOT_VERIFIED);
		}
		return response;
	}

	/**
	 * Records a duplicate pair the ABIS missed and compares the two as adviseDuplicate does
	 */
	public synchronized InspectResponse notifyMissedDuplicate(String id1, String id2) {
		missedDuplicates.add(id1 + "|" + id2);
		return compareAsVerify(id1, id2);
	}

	public synchronized List<String> getMissedDuplicates() {
		return new ArrayList<>(missedDuplicates);
	}

	public synchronized boolean recordDuplicateDecision(String id1, String id2, boolean duplicate) {
		if (!subjects.containsKey(id1) || !subjects.containsKey(id2))
			return false;
		duplicateDecisions.put(id1 + "|" + id2, duplicate);
		return true;
	}

	/**
	 * Links two biographic records (both must be held); gives whether the link was made
	 */
	public synchronized boolean link(String id1, String id2, boolean confirmed) {
		if (!biographicRecords.existsBiographicProfile(id1) || !biographicRecords.existsBiographicProfile(id2))
			return false;
		links.put(id1 + "|" + id2, confirmed);
		return true;
	}

	public synchronized Boolean getLink(String id1, String id2) {
		Boolean result = links.get(id1 + "|" + id2);
		return result != null ? result : links.get(id2 + "|" + id1);
	}
}
