package com.eltenix.abisclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eltenix.abisclient.service.components.ClientAsyncDuplicateService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * J16: client-side asynchronous deduplication with the response cache.
 */
public class ClientAsyncDuplicateServiceTest {

	@Test
	public void requestIsRunInTheBackgroundAndItsResponseCached() throws Exception {
		AbisStandinFixture.connect();
		GenkeyABISService service = ABISServiceModule.getABISService();
		service.insertSubject(AbisStandinFixture.subject("c1", 51, 1, 2), false);

		ClientAsyncDuplicateService async = new ClientAsyncDuplicateService(service);
		CompletableFuture<ABISResponse> callback = new CompletableFuture<>();
		async.setResponseCallBackProcessor((id, response) -> callback.complete(response));
		assertNull(async.pollABISResponse("local_unknown"));

		String requestId = async.invokeRequest(AbisStandinFixture.subject("c1dup", 51, 1, 2), ABISOperation.Insert);
		ABISResponse called = callback.get(20, TimeUnit.SECONDS);
		MatchEngineResponse cached = (MatchEngineResponse) async.pollABISResponse(requestId);
		assertNotNull(cached);
		assertEquals(called, cached);
		assertEquals("MATCHES_FOUND", cached.getOperationResult());
		assertEquals("c1@" + AbisStandinFixture.DOMAIN, cached.getMatchResults().get(0).getSubjectID());
	}
}
