package com.eltenix.abisclient.service;

import static org.junit.Assert.assertEquals;

import com.eltenix.abisclient.Enums;
import com.eltenix.afis.jaxb.InspectOperationResultType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.platform.rest.RestMarshalledResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ABIS direct requests (ABISDirectService.insertSubject, processXMLRequest, processRequest).
 */
public class ABISDirectServiceTest {

	static ABISDirectService direct;

	@BeforeClass
	public static void connect() {
		AbisStandinFixture.connect();
		direct = ABISServiceModule.getABISDirectService();
	}

	@Test
	public void insertThenQueryAndExportDirectly() {
		// Finger 1 from seed 61 is not yet enrolled in this JVM, so the insert finds nothing.
		assertEquals("NO_MATCHES_FOUND", direct.insertSubject(AbisStandinFixture.subject("x1", 61, 1)).getOperationResult());

		// The probe uses the same seed and finger as x1, so it sends the same image and must hit
		// x1.
		String query = AbisStandinFixture.subject("probe", 61, 1).toXml(Enums.GKXmlSchema.ABIS4, ABISOperation.Query);
		RestMarshalledResponse<InspectResponse> found = direct.processXMLRequest(query);
		assertEquals(200, found.getStatusCode());
		assertEquals(InspectOperationResultType.MATCHES_FOUND, found.getResponseObject().getOperationResult());

		InspectRequest export = new InspectRequest();
		export.setOperation(InspectOperationType.EXPORT);
		export.setSubject(new InspectSubject());
		// Export addresses the subject by its full ID, with the domain suffix that insertSubject
		// adds.
		export.getSubject().setBiographicId("x1@" + AbisStandinFixture.DOMAIN);
		InspectResponse exported = direct.processRequest(export).getResponseObject();
		assertEquals(1, exported.getSubject().getEnrolment().getReferences().getReference().size());
	}

	/** Mended: registering ABIS direct set its host to null, so it went to the partner host. */
	@Test
	public void abisHostSettingReachesTheDirectClient() {
		try {
			// The finally block puts back the null host and re-registers, so later tests in the
			// JVM get the default host again.
			RestServices.getInstance().setABISHost("127.0.0.1");
			ABISServiceModule.initService(true);
			ABISDirectService client = ABISServiceModule.getABISDirectService();
			assertEquals("127.0.0.1", client.getCurrentHostName());
			assertEquals("NO_MATCHES_FOUND", client.insertSubject(AbisStandinFixture.subject("x2", 62, 1)).getOperationResult());
		} finally {
			RestServices.getInstance().setABISHost(null);
			ABISServiceModule.initService(true);
		}
	}

	@Test
	public void badRequestIsRefused() {
		// This XML is not well-formed and must give 400, not an exception.
		assertEquals(400, direct.processXMLRequest("<request").getStatusCode());
	}
}
