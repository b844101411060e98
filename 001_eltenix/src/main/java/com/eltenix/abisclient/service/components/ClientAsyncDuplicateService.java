package com.eltenix.abisclient.service.components;

import com.eltenix.abisclient.service.ABISOperation;
import com.eltenix.abisclient.service.GenkeyABISService;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;

/**
 * De-duplication service which wraps GenkeyABISService interface and provide a
 * fully async version. Some challenges to consider a) number of threads -- hard
 * to control
 * 
 * 
 */
public class ClientAsyncDuplicateService extends BaseDuplicateService {

	public ClientAsyncDuplicateService() {
	}

	/**
	 * With the no-argument constructor, service stays null. Every request then ends as an error
	 * response from the caught NullPointerException.
	 */
	public ClientAsyncDuplicateService(GenkeyABISService service) {
		this.service = service;
	}

	/**
	 * Call this method to perform a certain operation on the ABIS service. this
	 * will invoke methods asynchronously in the future..
	 * 
	 * @param enrolRef
	 *            the person to be enrolled/deduped/dereduped
	 * @param operation
	 *            - enroll/query/...
	 * @return the request ID which can be queried at a future point in time
	 */
	public String invokeRequest(SubjectEnrollmentReference enrolRef,
			ABISOperation operation) {
		// The ID is returned before the work finishes. The result appears later through
		// pollABISResponse or the callback.
		String requestId = nextRequestID();
		ABISDeduplicationThread task = new ABISDeduplicationThread(this,
				enrolRef, operation, requestId);
		// One new thread per request, with no limit on how many run at once.
		Thread t = new Thread(task);
		t.start();
		return requestId;
	}

}
