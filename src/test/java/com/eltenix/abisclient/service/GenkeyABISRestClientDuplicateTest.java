package com.eltenix.abisclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.AbisStandinServer;

/**
 * Duplicates: advise, notify the decision, notify a missed duplicate, compare two subjects, poll a
 * deduplication result.
 */
public class GenkeyABISRestClientDuplicateTest {

	static GenkeyABISService service;
	static AbisStandinServer server;
	/**
	 * Subject IDs come back from the service with this domain suffix.
	 */
	static final String D = "@" + AbisStandinFixture.DOMAIN;

	@BeforeClass
	public static void connect() {
		server = AbisStandinFixture.connect();
		service = ABISServiceModule.getABISService();
		// Seeds 31 and 32 differ, so p1 and p2 must not match each other.
		service.insertSubject(AbisStandinFixture.subject("p1", 31, 1, 2), false);
		service.insertSubject(AbisStandinFixture.subject("p2", 32, 1, 2), false);
	}

	@Test
	public void duplicateInsertIsFoundByPolling() {
		// The non-blocking insert only gets accepted. Its result is fetched by request ID.
		MatchEngineResponse accepted = service.insertSubject(AbisStandinFixture.subject("p1copy", 31, 1, 2), true);
		MatchEngineResponse result = service.pollDeduplicationResult(accepted.getRequestID());
		assertEquals("MATCHES_FOUND", result.getOperationResult());
		assertEquals("p1" + D, result.getMatchResults().get(0).getSubjectID());

		// p1copy has p1's images, so the advice verifies.
		VerifyResponse advice = service.advisePotentialDuplicate("p1" + D, "p1copy" + D);
		assertEquals("VERIFIED", advice.getOperationResult());
		assertTrue(service.notifyDuplicateDecision("p1" + D, "p1copy" + D, true));
		// A decision naming an unknown subject gives false.
		assertFalse(service.notifyDuplicateDecision("p1" + D, "nobody" + D, true));
		// mended: the missed duplicate was sent as an advice, never reported
		assertEquals("NOT_VERIFIED", service.notifyMissedDuplicate("p1" + D, "p2" + D).getOperationResult());
		// The store records each missed duplicate as "first|second".
		assertTrue(server.getStore().getMissedDuplicates().contains("p1" + D + "|p2" + D));
	}

	@Test
	public void compareScoresTwoStoredSubjects() {
		// Bare IDs go in, and the responses carry the domain.
		CompareResponse same = (CompareResponse) service.compareSubjects("p1", "p1");
		CompareResponse other = (CompareResponse) service.compareSubjects("p1", "p2");
		assertEquals("VERIFIED", same.getOperationResult());
		assertEquals("NOT_VERIFIED", other.getOperationResult());
		assertEquals("p2" + D, other.getBiographicID2());
		assertEquals(100, same.getMatchResult().getMatchScore(), 0);
		assertTrue(other.getMatchResult().getMatchScore() < same.getMatchResult().getMatchScore());
	}

	@Test
	public void compareWithAnUnknownSubjectHasNoScore() {
		ABISResponse response = service.compareSubjects("p1", "nobody");
		assertEquals("UNKNOWN_SUBJECT", response.getOperationResult());
		// An unknown subject gives no match result at all.
		assertNull(((CompareResponse) response).getMatchResult());
	}
}
