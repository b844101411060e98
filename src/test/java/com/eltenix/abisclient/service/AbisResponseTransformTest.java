package com.eltenix.abisclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltenix.abisclient.ABISClientLibrary;
import com.eltenix.abisclient.Enums;
import com.eltenix.abisclient.service.components.ABIS3XmlTransformUtils;
import com.eltenix.abisclient.service.entity.RequestEntityUtils;
import com.eltenix.afis.jaxb.InspectModalityType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.afis.jaxb.utils.InspectEnrolmentWrapper;
import com.eltenix.afis.jaxb.utils.InspectJAXBUtils;
import com.eltenix.platform.utils.JAXBMarshallUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.SubjectStore;

/**
 * Responses as the server stand-in writes them, turned into results through ABIS3XmlTransformUtils,
 * RestServiceUtils and RequestEntityUtils.
 */
public class AbisResponseTransformTest {

	/**
	 * Requests go to the store in-process, with no server or client, so IDs stay exactly as sent,
	 * without a domain.
	 */
	static final SubjectStore store = new SubjectStore();

	@BeforeClass
	public static void enrol() throws Exception {
		// The SDK is initialised once per JVM. Other test classes may already have done it.
		if (!ABISClientLibrary.isInitialized())
			ABISClientLibrary.initializeServerMode();
		respond(xml("s1", 1, ABISOperation.Insert));
		respond(xml("s2", 2, ABISOperation.Insert));
	}

	static String xml(String id, int seed, ABISOperation operation) {
		// Each subject has fingers 1 and 2, and the image of finger f comes from seed*10+f.
		return AbisStandinFixture.subject(id, seed, 1, 2).toXml(Enums.GKXmlSchema.ABIS4, operation);
	}

	static InspectResponse respond(String requestXml) throws Exception {
		return JAXBMarshallUtils.unmarshallXML(InspectResponse.class, store.process(requestXml));
	}

	static InspectResponse respond(InspectRequest request) throws Exception {
		return respond(JAXBMarshallUtils.marshallXML2(request));
	}

	@Test
	public void abis3TransformGivesTheMatchesAndScores() throws Exception {
		// Probe seed 1 gives s1's exact images, so s1 must come first with score 100.
		MatchEngineResponse search = (MatchEngineResponse) ABIS3XmlTransformUtils.asABISResponse(respond(xml("p", 1, ABISOperation.Query)));
		assertEquals(ABISOperation.Query, search.getOperation());
		assertEquals("MATCHES_FOUND", search.getOperationResult());
		assertEquals("s1", search.getMatchResults().get(0).getSubjectID());
		assertEquals(100, search.getMatchResults().get(0).getMatchScore(), 0);

		VerifyResponse same = (VerifyResponse) ABIS3XmlTransformUtils.asABISResponse(respond(xml("s1", 1, ABISOperation.Verify)));
		// Seed 2 gives s2's images, so this claim of s1 has to score below the genuine one.
		VerifyResponse other = (VerifyResponse) ABIS3XmlTransformUtils.asABISResponse(respond(xml("s1", 2, ABISOperation.Verify)));
		assertEquals("s1", same.getBiographicID());
		assertTrue(same.getMatchResult().getMatchScore() > other.getMatchResult().getMatchScore());
		// mended: an impostor with every finger at the ROC table's floor threw; it gives the no-match result
		VerifyResponse impostor = (VerifyResponse) ABIS3XmlTransformUtils.asABISResponse(respond(xml("s1", 6, ABISOperation.Verify)));
		assertEquals(0, impostor.getMatchResult().getMatchScore(), 0);

		InspectRequest compare = new InspectRequest();
		compare.setOperation(InspectOperationType.COMPARE);
		compare.setSubject(new InspectSubject());
		// The IDs are bare because the store holds them as inserted above, with no domain.
		compare.getSubject().setBiographicId("s1");
		compare.getSubject().setBiographicId2("s2");
		CompareResponse pair = ABIS3XmlTransformUtils.asCompareResponse(respond(compare));
		assertEquals(ABISOperation.Compare, pair.getOperation());
		assertEquals("s2", pair.getBiographicID2());
		assertEquals("s2", pair.getMatchResult().getSubjectID());
		assertTrue(pair.getMatchResult().getMatchScore() < same.getMatchResult().getMatchScore());
	}

	@Test
	public void exportedImagesKeepTheirResolution() throws Exception {
		InspectEnrolmentWrapper wrapper = new InspectEnrolmentWrapper(InspectModalityType.FINGER, false);
		// Finger 6 is stored with resolution 1000, which export and both transforms must carry
		// through.
		wrapper.addInspectImage(InspectJAXBUtils.asInspectImage(AbisStandinFixture.fingerImage(5), "bmp", 1000, 1), 6);
		InspectRequest insert = RequestEntityUtils.createImageExportRequest("r1", new int[] {6});
		// The export request for r1 already has the subject and finger. Switching its operation
		// turns it into the insert.
		insert.setOperation(InspectOperationType.INSERT);
		insert.getSubject().setEnrolment(InspectJAXBUtils.createInspectEnrolment());
		insert.getSubject().getEnrolment().getReferences().getReference().addAll(wrapper.getEnrolmentReferences());
		respond(insert);

		InspectResponse exported = respond(RequestEntityUtils.createImageExportRequest("r1", new int[] {6}));
		assertEquals(1000, RequestEntityUtils.getImageResolution(exported));
		ImageRequestResponse images = (ImageRequestResponse) RestServiceUtils.asABISResponse(exported, ABISOperation.Enquire);
		assertEquals(1000, images.getResolution());
		assertEquals(1000, images.getImageData(6).getResolution());
	}

	@Test
	public void errorDetailsGiveTheStatusCode() throws Exception {
		InspectRequest enquire = new InspectRequest();
		enquire.setOperation(InspectOperationType.ENQUIRE);
		enquire.setRequestId("gone");
		// No request "gone" exists. The error is built as a Query response and takes its 404 from
		// the result details.
		ABISResponse error = RestServiceUtils.createErrorResponse("gone", respond(enquire), ABISOperation.Query);
		assertTrue(error instanceof MatchEngineResponse);
		assertEquals("INVALID_REQUEST", error.getOperationResult());
		assertEquals(404, error.getStatusCode());
		assertTrue(error.getErrorMessage().contains("gone"));

		// mended: details without a code keep the general error status
		InspectResponse uncoded = respond(enquire);
		uncoded.setResultDetails("Error");
		assertEquals(-1, RestServiceUtils.createErrorResponse("gone", uncoded, ABISOperation.Query).getStatusCode());
	}
}
