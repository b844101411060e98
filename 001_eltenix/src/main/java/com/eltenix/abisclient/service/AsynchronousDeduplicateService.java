package com.eltenix.abisclient.service;

import com.eltenix.abisclient.transport.SubjectEnrollmentReference;

/**
 * interface for asynchronous deduplicate service
 *
 */
public interface AsynchronousDeduplicateService {
	/**
	 * invokes a deduplicate request
	 * @param subjectEnrollmentReference   - details of subject and image
	 * @param abisOperation                - operation to perform
	 * @return                             - generated request id
	 */
	String invokeRequest(SubjectEnrollmentReference subjectEnrollmentReference, ABISOperation abisOperation);

	/**
	 * returns a cached response, given requestId
	 * @param requestId 
	 * @return the ABISResponse to this request, or null if none
	 */
	ABISResponse pollABISResponse(String requestId);

	/**
	 * set response to be called back when ready
	 * @param processor
	 */
	void setResponseCallBackProcessor(ResponseCallBackProcessor processor);

}
