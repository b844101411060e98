package com.eltenix.abisclient.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltenix.abisclient.ImageBlob;
import com.eltenix.abisclient.ext.ImageWrapperSet;
import com.eltenix.abisclient.matchengine.MatchResult;
import com.eltenix.abisclient.matchengine.MatchResult.MatchResultDetail;
import com.eltenix.abisclient.service.entity.RequestEntityUtils;
import com.eltenix.afis.jaxb.InspectOperationResultType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.platform.utils.JAXBMarshallUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Inspect XML turned into client responses and back, through RestServiceUtils, RequestEntityUtils
 * and CoreRestServiceUtils, with no server.
 */
public class CoreRestServiceUtilsTest {

	/**
	 * There are two matches. S-7 has two instance scores, and instance 2 matched instance 3. S-9
	 * has an empty instanceScores element.
	 */
	static final String QUERY_RESPONSE = "<response>"
			+ "<request requestId=\"q1\" operation=\"QUERY\"><subject biographicId=\"probe\"/></request>"
			+ "<operationResult>MATCHES_FOUND</operationResult>"
			+ "<matches>"
			+ "<match score=\"61.5\" likelihoodScore=\"0\" equivalentFAR=\"0\" equivalentFRR=\"0\" biographicId=\"S-7\" enrolmentId=\"0\" decision=\"HIT\">"
			+ "<instanceScores>"
			+ "<instanceScore instanceId=\"1\" modality=\"FINGER\" score=\"70.0\" likelihoodScore=\"0\" matchInstanceId=\"1\"/>"
			+ "<instanceScore instanceId=\"2\" modality=\"FINGER\" score=\"53.0\" likelihoodScore=\"0\" matchInstanceId=\"3\"/>"
			+ "</instanceScores>"
			+ "<biographicScore>0.9</biographicScore>"
			+ "</match>"
			+ "<match score=\"12.0\" likelihoodScore=\"0\" equivalentFAR=\"0\" equivalentFRR=\"0\" biographicId=\"S-9\" enrolmentId=\"0\">"
			+ "<instanceScores/>"
			+ "</match>"
			+ "</matches>"
			+ "</response>";

	@Test
	public void queryResponseXmlBecomesMatchResults() throws Exception {
		InspectResponse inspectResponse = JAXBMarshallUtils.unmarshallXML(InspectResponse.class, QUERY_RESPONSE);
		MatchEngineResponse response = (MatchEngineResponse) RestServiceUtils.asABISResponse(inspectResponse, ABISOperation.Query);

		assertEquals(ABISOperation.Query, response.getOperation());
		assertEquals("MATCHES_FOUND", response.getOperationResult());
		assertEquals("probe", response.getBiographicID());
		List<MatchResult> results = response.getMatchResults();
		assertEquals(2, results.size());
		MatchResult best = results.get(0);
		assertEquals("S-7", best.getSubjectID());
		assertEquals(61.5, best.getMatchScore(), 0);
		// index1 comes from instanceId and index2 from matchInstanceId. Values 2 and 3 show the
		// two are not swapped.
		MatchResultDetail second = best.getMatchDetails().get(1);
		assertEquals(2, second.getIndex1());
		assertEquals(3, second.getIndex2());
		assertEquals(53.0, second.getScore(), 0);
		assertEquals("S-9", results.get(1).getSubjectID());
		// An empty instanceScores element gives an empty detail list, not null.
		assertTrue(results.get(1).getMatchDetails().isEmpty());
	}

	@Test
	public void noMatchesGiveNoMatchResults() throws Exception {
		String xml = "<response><request requestId=\"q2\" operation=\"INSERT\"><subject biographicId=\"new\"/></request>"
				+ "<operationResult>NO_MATCHES_FOUND</operationResult></response>";
		InspectResponse inspectResponse = JAXBMarshallUtils.unmarshallXML(InspectResponse.class, xml);
		MatchEngineResponse response = (MatchEngineResponse) RestServiceUtils.asABISResponse(inspectResponse, ABISOperation.Insert);

		assertEquals("NO_MATCHES_FOUND", response.getOperationResult());
		// A response with no matches element gives a null list, not an empty one.
		assertNull(response.getMatchResults());
	}

	/**
	 * This builds a bare request with request ID r1 and one subject.
	 */
	private static InspectRequest request(InspectOperationType operation, String biographicId) {
		InspectSubject subject = new InspectSubject();
		subject.setBiographicId(biographicId);
		InspectRequest request = new InspectRequest();
		request.setRequestId("r1");
		request.setOperation(operation);
		request.setSubject(subject);
		return request;
	}

	@Test
	public void verifyResponseRoundTripsThroughXml() throws Exception {
		MatchResultDetail detail = new MatchResultDetail();
		detail.setIndex1(4);
		detail.setIndex2(4);
		detail.setScore(44.0);
		MatchResult result = new MatchResult();
		result.setMatchScore(44.0);
		result.setMatchDetails(Arrays.asList(detail));

		InspectResponse built = RequestEntityUtils.createVerifyResponse(request(InspectOperationType.VERIFY, "S-1"), result,
				InspectOperationResultType.VERIFIED);
		String xml = JAXBMarshallUtils.marshallXML2(built);
		// The result sets no FAR, yet the attribute is still written, as 0.0.
		assertTrue(xml, xml.contains("equivalentFAR=\"0.0\""));

		InspectResponse inspectResponse = JAXBMarshallUtils.unmarshallXML(InspectResponse.class, xml);
		VerifyResponse response = (VerifyResponse) RestServiceUtils.asABISResponse(inspectResponse, ABISOperation.Verify);
		assertEquals("S-1", response.getBiographicID());
		// The matched subject ID comes from the request's biographic ID.
		assertEquals("S-1", response.getMatchResult().getSubjectID());
		assertEquals(44.0, response.getMatchResult().getMatchScore(), 0);
		assertEquals(4, response.getMatchResult().getMatchDetails().get(0).getIndex2());
	}

	@Test
	public void exportedImagesKeepTheirResolutionPerFinger() throws Exception {
		ImageWrapperSet images = new ImageWrapperSet();
		images.setResolution(300);
		images.put(2, new ImageBlob(new byte[] { 1, 2 }, "WSQ"));
		images.put(7, new ImageBlob(new byte[] { 3 }, "WSQ"));
		// Finger 2 gets its own 1000, which overrides the set's 300. Finger 7 keeps the set value.
		images.setResolution(2, 1000);

		InspectResponse built = RequestEntityUtils.createImageExportResponse(request(InspectOperationType.ENQUIRE, "S-2"), images);
		String xml = JAXBMarshallUtils.marshallXML2(built);
		InspectResponse inspectResponse = JAXBMarshallUtils.unmarshallXML(InspectResponse.class, xml);

		// A null finger list extracts every finger in the enrolment.
		ImageWrapperSet all = CoreRestServiceUtils.extractImages3(inspectResponse.getSubject().getEnrolment(), null);
		assertEquals(2, all.size());
		assertEquals(1000, all.getResolution(2));
		// finger 7 has no resolution of its own and is sent with the set's
		assertEquals(300, all.getResolution(7));
		assertArrayEquals(new byte[] { 3 }, all.get(7).getImageEncoding());
		// The format was put as "WSQ" and comes back lower-case.
		assertEquals("wsq", all.get(7).getImageFormat());

		// Only the listed finger is extracted.
		ImageWrapperSet seven = CoreRestServiceUtils.extractImages(inspectResponse.getSubject().getEnrolment(), new int[] { 7 });
		assertEquals(1, seven.size());
		assertArrayEquals(new byte[] { 3 }, seven.get(7).getImageEncoding());
	}
}
