package com.eltenix.abisclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltenix.abisclient.matchengine.MatchResult;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connect, then enrol / search / verify / update a subject, blocking and non-blocking, through
 * ABISServiceModule and GenkeyABISRestClient against the server stand-in.
 */
public class GenkeyABISRestClientEnrolTest {

	static GenkeyABISService service;

	@BeforeClass
	public static void connect() {
		AbisStandinFixture.connect();
		service = ABISServiceModule.getABISService();
	}

	@Test
	public void enrolSearchVerifyUpdate() {
		// Fingers 1 and 2 from seed 1. The service appends the domain to the ID.
		MatchEngineResponse first = service.insertSubject(AbisStandinFixture.subject("e1", 1, 1, 2), false);
		assertEquals("NO_MATCHES_FOUND", first.getOperationResult());
		assertEquals("e1@" + AbisStandinFixture.DOMAIN, first.getBiographicID());
		service.insertSubject(AbisStandinFixture.subject("e2", 2, 1, 2), false);

		// The probe has e2's images, seed 2, so e2 ranks first with one detail per finger.
		MatchEngineResponse search = service.querySubject(AbisStandinFixture.subject("probe", 2, 1, 2), false);
		assertEquals("MATCHES_FOUND", search.getOperationResult());
		MatchResult best = search.getMatchResults().get(0);
		assertEquals("e2@" + AbisStandinFixture.DOMAIN, best.getSubjectID());
		assertEquals(2, best.getMatchDetails().size());

		// A claim with finger 1 only still verifies against the two-finger enrolment.
		VerifyResponse same = service.verifySubject(AbisStandinFixture.subject("e1", 1, 1));
		assertEquals("VERIFIED", same.getOperationResult());
		// Finger 1 from seed 2 is not e1's image, so the claim fails but still gets a score.
		VerifyResponse other = service.verifySubject(AbisStandinFixture.subject("e1", 2, 1));
		assertEquals("NOT_VERIFIED", other.getOperationResult());
		assertTrue(same.getMatchResult().getMatchScore() > other.getMatchResult().getMatchScore());

		UpdateResponse update = service.updateSubject(AbisStandinFixture.subject("e1", 3, 1, 2));
		assertEquals("SUCCESS", update.getOperationResult());
		// After the update, e1 holds seed 3's images, so finger 2 of seed 3 verifies.
		assertEquals("VERIFIED", service.verifySubject(AbisStandinFixture.subject("e1", 3, 2)).getOperationResult());
	}

	@Test
	public void nonBlockingInsertIsPolledByRequestId() {
		// Non-blocking gives a request ID and no result yet.
		MatchEngineResponse accepted = service.insertSubject(AbisStandinFixture.subject("nb1", 4, 3), true);
		assertNotNull(accepted.getRequestID());
		assertNull(accepted.getOperationResult());

		MatchEngineResponse done = service.pollDeduplicationResult(accepted.getRequestID());
		assertEquals(ABISOperation.Insert, done.getOperation());
		assertEquals("NO_MATCHES_FOUND", done.getOperationResult());
		// An unknown request ID is refused, not left pending.
		assertEquals("INVALID_REQUEST", service.pollDeduplicationResult("no-such-request").getOperationResult());
	}

	@Test
	public void unknownClaimIsNotVerified() {
		VerifyResponse response = service.verifySubject(AbisStandinFixture.subject("nobody", 5, 1));
		assertEquals("UNKNOWN_SUBJECT", response.getOperationResult());
		assertNull(response.getMatchResult());
	}

	@Test
	public void initAfterInitConnectionStillRegistersTheServices() {
		// The port is read before closing, because the service map is cleared below.
		int port = RestServices.getInstance().getDefaultPort();
		ABISServiceModule.closeService();
		// The registered services are dropped, so init has to register them again after
		// initConnection.
		RestServices.getInstance().serviceMap.clear();
		ABISServiceModule.initConnection("localhost", port, AbisStandinFixture.DOMAIN);
		ABISServiceModule.init("localhost", port, AbisStandinFixture.DOMAIN);
		// The static field is replaced, so tests after this one use the re-registered service.
		service = ABISServiceModule.getABISService();
		assertNotNull(service);
		assertTrue(service.testAvailable());
	}
}
