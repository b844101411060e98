/*
 * Shared base for asynchronous deduplication services. It hands out request IDs and stores each
 * finished response in a cache under that ID. It also tells an optional callback when a response
 * arrives. Workers report through recordResult, and callers fetch results later with
 * pollABISResponse.
 */
package com.eltenix.abisclient.service.components;

import com.eltenix.abisclient.service.ABISResponse;
import com.eltenix.abisclient.service.AsynchronousDeduplicateService;
import com.eltenix.abisclient.service.CacheResponseManager;
import com.eltenix.abisclient.service.GenkeyABISService;
import com.eltenix.abisclient.service.ResponseCallBackProcessor;

public abstract class BaseDuplicateService implements
		AsynchronousDeduplicateService {
	CacheResponseManager responseCache = new CacheResponseManager();
	protected GenkeyABISService service;
	ResponseCallBackProcessor callBackProcessor;
	static int nextId = 0;

	public CacheResponseManager getResponseCache() {
		return responseCache;
	}

	public void setResponseCache(CacheResponseManager responseCache) {
		this.responseCache = responseCache;
	}

	protected String nextRequestID() {
		int value = 0;
		// The counter is static, and the increment is done under the cache lock so concurrent
		// callers get distinct values. For example, successive calls return local_0, then local_1.
		synchronized (responseCache) {
			value = nextId++;
		}
		return "local_" + value;
	}

	public ABISResponse pollABISResponse(String requestId) {
		ABISResponse response = (ABISResponse) responseCache
				.pollRequestResponse(requestId);

		return response;
	}

	/**
	 * Set a callback-processor, which will be notified each time an enrollment
	 * is completed...
	 * 
	 * @param callback
	 */
	public void setResponseCallBackProcessor(ResponseCallBackProcessor callback) {
		this.callBackProcessor = callback;
	}

	protected void recordResult(String requestId, ABISResponse response) {
		// The response is stored before the callback runs, so it is already in the cache when the
		// callback is notified.
		responseCache.storeRequestResponse(requestId, response);
		if (callBackProcessor != null) {
			callBackProcessor.onResponse(requestId, response);
		}

	}
}
