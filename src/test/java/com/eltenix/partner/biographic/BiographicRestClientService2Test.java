package com.eltenix.partner.biographic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltenix.abisclient.service.ABISServiceModule;
import com.eltenix.abisclient.service.AbisStandinFixture;
import com.eltenix.platform.rest.RestClientException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.AbisStandinServer;

/**
 * Biographic records: insert, fetch, exists, delete, link, notify link, insert an enrolment record
 * (BiographicServiceModule, BiographicRestClientService2).
 */
public class BiographicRestClientService2Test {

	static BiographicService service;
	static AbisStandinServer server;

	@BeforeClass
	public static void connect() {
		server = AbisStandinFixture.connect();
		service = BiographicServiceModule.getBiographicService();
	}

	static BiographicProfileRecord record(String id, String first, String last) {
		BiographicProfileRecord record = service.createProfileRecord(id);
		record.setFirstName(first);
		record.setLastName(last);
		return record;
	}

	@Test
	public void insertFetchLinkDelete() {
		assertTrue(service.insertBiographicRecord(record("b1", "Ada", "Lovelace")));
		assertTrue(service.insertBiographicRecord(record("b2", "Ada", "Byron")));
		assertTrue(service.existsBiographicRecord("b1"));
		assertEquals("Lovelace", service.fetchBiographicRecord("b1").getLastName());

		assertTrue(service.linkBiographicIdentities("b1", "b2", false));
		assertTrue(service.notifyBiographicLink("b1", "b2", false));
		assertFalse(service.notifyBiographicLink("b1", "b2", true));
		assertFalse(service.linkBiographicIdentities("b1", "nobody", true));

		assertTrue(service.deleteBiographicRecord("b2"));
		assertFalse(service.existsBiographicRecord("b2"));
		assertNull(service.fetchBiographicRecord("b2"));
	}

	@Test
	public void enrolmentRecordIsStoredAndEnrolled() {
		String requestId = service.insertEnrollmentRecord(record("b3", "Alan", "Turing"),
				AbisStandinFixture.subject("b3", 71, 1));
		assertNotNull(requestId);
		assertTrue(service.existsBiographicRecord("b3"));
		assertEquals("NO_MATCHES_FOUND", ABISServiceModule.getABISService().pollDeduplicationResult(requestId).getOperationResult());
		// a record stored beforehand does not stop the enrolment
		assertNotNull(service.insertEnrollmentRecord(record("b3", "Alan", "Turing"), AbisStandinFixture.subject("b3b", 72, 1)));
	}

	/** Mended: the not-specified gender reads back as itself, not as non-binary. */
	@Test
	public void notSpecifiedGenderReadsBack() {
		BiographicProfileRecord record = record("b4", "Grace", "Hopper");
		record.setGenderType(BiographicProfileRecord.Gender.NotSpecified);
		assertTrue(service.insertBiographicRecord(record));
		assertEquals(BiographicProfileRecord.Gender.NotSpecified, service.fetchBiographicRecord("b4").getGenderType());
	}

	/** Mended: BiographicRestClientService checked, linked and deleted records by IDs without their domain. */
	@Test
	public void firstClientResolvesInternalIds() {
		BiographicRestClientService first = new BiographicRestClientService();
		first.setHostName("localhost");
		first.setPort(server.getPort());
		first.setApplicationName(BiographicRestClientService2.ApplicationName);
		first.setInterfaceName(BiographicRestClientService2.InterfaceName);
		first.setDomainName(AbisStandinFixture.DOMAIN);
		assertTrue(service.insertBiographicRecord(record("b5", "Edsger", "Dijkstra")));
		assertTrue(service.insertBiographicRecord(record("b6", "Tony", "Hoare")));
		assertTrue(first.existsBiographicRecord("b5"));
		assertTrue(first.linkBiographicIdentities("b5", "b6", false));
		assertTrue(first.deleteBiographicRecord("b5"));
		assertFalse(service.existsBiographicRecord("b5"));
	}

	@Test(expected = RestClientException.class)
	public void serverDownThrowsTheDeclaredException() {
		BiographicRestClientService2 down = new BiographicRestClientService2();
		down.setHostName("localhost");
		down.setPort(AbisStandinServer.freePort());
		down.existsBiographicRecord("b1");
	}
}
