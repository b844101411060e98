package com.eltenix.abisclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eltenix.abisclient.service.components.ClientAsyncDuplicateService;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Client-side asynchronous deduplication with the response cache.
 */
public class ClientAsyncDuplicateServiceTest {

	@Test
	public void requestIsRunInTheBackgroundAndItsResponseCached() throws Exception {
		AbisStandinFixture.connect();
		GenkeyABISService service = ABISServiceModule.getABISService();
		// c1 is enrolled first. c1dup below uses the same seed and fingers, so the async insert
		// must find c1.
		service.insertSubject(AbisStandinFixture.subject("c1", 51, 1, 2), false);

		ClientAsyncDuplicateService async = new ClientAsyncDuplicateService(service);
		CompletableFuture<ABISResponse> callback = new CompletableFuture<>();
		// The callback completes the future so the test can wait for the background request.
		async.setResponseCallBackProcessor((id, response) -> callback.complete(response));
		// A request ID never issued polls as null.
		assertNull(async.pollABISResponse("local_unknown"));

		String requestId = async.invokeRequest(AbisStandinFixture.subject("c1dup", 51, 1, 2), ABISOperation.Insert);
		// This waits at most 20 seconds. Otherwise get throws TimeoutException and the test fails.
		ABISResponse called = callback.get(20, TimeUnit.SECONDS);
		MatchEngineResponse cached = (MatchEngineResponse) async.pollABISResponse(requestId);
		assertNotNull(cached);
		// The callback and the cache must hand out the same response.
		assertEquals(called, cached);
		assertEquals("MATCHES_FOUND", cached.getOperationResult());
		assertEquals("c1@" + AbisStandinFixture.DOMAIN, cached.getMatchResults().get(0).getSubjectID());
	}

	/** Mended: a request that fails in the service is answered with an error, not left pending. */
	@Test
	public void failingRequestIsAnsweredWithAnError() throws Exception {
		// Every method of this proxy throws, so each service call the async request makes fails.
		GenkeyABISService failing = (GenkeyABISService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GenkeyABISService.class }, (proxy, method, args) -> {
					throw new IllegalStateException("ABIS down");
				});
		ClientAsyncDuplicateService async = new ClientAsyncDuplicateService(failing);
		CompletableFuture<ABISResponse> callback = new CompletableFuture<>();
		async.setResponseCallBackProcessor((id, response) -> callback.complete(response));

		String requestId = async.invokeRequest(AbisStandinFixture.subject("c2", 52, 1), ABISOperation.Insert);
		assertFalse(callback.get(20, TimeUnit.SECONDS).isSuccess());
		// The error response is cached as well, so polling gets it rather than null.
		assertFalse(async.pollABISResponse(requestId).isSuccess());
	}
}
