/*
 * Runs one ABIS operation for one subject off the caller's thread and gives the outcome back to
 * the owning BaseDuplicateService under the request ID it was built with. Insert and Query use the
 * service's own methods with false as the second argument. Other operations go through
 * processRequest.
 */
package com.eltenix.abisclient.service.components;

import com.eltenix.abisclient.service.ABISErrorResponse;
import com.eltenix.abisclient.service.ABISOperation;
import com.eltenix.abisclient.service.ABISResponse;
import com.eltenix.abisclient.service.GenkeyABISService;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;

class ABISDeduplicationThread implements Runnable {
	private String requestId;
	SubjectEnrollmentReference enrolRef;
	ABISOperation operation;
	BaseDuplicateService parent;

	ABISDeduplicationThread(BaseDuplicateService parent,
			SubjectEnrollmentReference enrolRef, ABISOperation operation,
			String requestId) {
		this.enrolRef = enrolRef;
		this.operation = operation;
		this.parent = parent;
		this.requestId = requestId;
	}

	public void run() {
		ABISResponse response = null;
		GenkeyABISService service = parent.service;
		try {
		switch (operation) {
		case Insert:
			response = service.insertSubject(enrolRef, false);
			break;
		case Query:
			response = service.querySubject(enrolRef, false);
			break;
		default:
			response = service.processRequest(enrolRef, operation);
			break;
		}
		} catch (RuntimeException exception) {
			// A RuntimeException becomes an error response with status code -1, the exception text
			// as message and the exception as cause, so a result is still recorded for this
			// request ID.
			response = new ABISErrorResponse();
			response.setOperation(operation);
			response.setStatusCode(-1);
			response.setErrorMessage(exception.toString());
			response.setCause(exception);
		}
		this.parent.recordResult(requestId, response);
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
