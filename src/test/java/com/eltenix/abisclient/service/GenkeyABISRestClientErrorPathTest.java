package com.eltenix.abisclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.AbisStandinServer;

/**
 * Error paths of the ABIS jobs not covered beside them: every job on a server that is down, a job call that
 * fails over to the second host by itself, an update of a subject that isn't there.
 */
public class GenkeyABISRestClientErrorPathTest {

	static int port;

	@BeforeClass
	public static void connect() {
		port = AbisStandinFixture.connect().getPort();
	}

	/**
	 * The client is built directly, without ABISServiceModule, so host, failover and port are set
	 * here only.
	 */
	static GenkeyABISRestClient client(String host, String failoverHost, int port) {
		GenkeyABISRestClient client = new GenkeyABISRestClient();
		client.setDomainName(AbisStandinFixture.DOMAIN);
		client.setHostName(host);
		client.setFailoverHostName(failoverHost);
		client.setPort(port);
		return client;
	}

	@Test
	public void jobsOnAServerThatIsDownGiveAnErrorResult() {
		// freePort gives a port nothing listens on, so every call fails to connect.
		GenkeyABISRestClient down = client("localhost", null, AbisStandinServer.freePort());
		MatchEngineResponse insert = down.insertSubject(AbisStandinFixture.subject("z1", 91, 1), false);
		// On a failed connection the status is -12, the ID still gets the domain, and there is no
		// result.
		assertEquals(-12, insert.getStatusCode());
		assertEquals("z1@" + AbisStandinFixture.DOMAIN, insert.getBiographicID());
		assertNull(insert.getOperationResult());
		assertEquals(-12, down.verifySubject(AbisStandinFixture.subject("z1", 91, 1)).getStatusCode());
		// Calls with a boolean or object result give false or null rather than throwing.
		assertFalse(down.existsSubject("z1"));
		assertFalse(down.deleteSubject("z1", false));
		assertNull(down.getSubject("z1", new int[] {1}));
	}

	@Test
	public void aJobCallFailsOverToTheSecondHost() {
		// the primary is a loopback address the stand-in doesn't listen on
		GenkeyABISRestClient client = client("127.0.0.2", "localhost", port);
		assertEquals("NO_MATCHES_FOUND", client.insertSubject(AbisStandinFixture.subject("z2", 92, 1), false).getOperationResult());
		// Failover mode stays set after the call, and later calls use the second host.
		assertTrue(client.isFailoverMode());
		assertTrue(client.existsSubject("z2"));
	}

	@Test
	public void updateOfAnUnknownSubjectChangesNothing() {
		GenkeyABISService service = ABISServiceModule.getABISService();
		// Updating an unknown subject does not enrol it.
		assertEquals("UNKNOWN_SUBJECT", service.updateSubject(AbisStandinFixture.subject("z3", 93, 1)).getOperationResult());
		assertFalse(service.existsSubject("z3"));
	}
}
