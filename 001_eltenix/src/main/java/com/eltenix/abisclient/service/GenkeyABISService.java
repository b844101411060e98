/*
 * Operations offered by a client of the remote ABIS partner service: domain setting, existence
 * checks, enrolment, search, verification, update, comparison, image export, duplicate feedback
 * and deletion. Subject operations take a SubjectEnrollmentReference and the rest take biographic
 * IDs; the REST client in this package implements it.
 */
package com.eltenix.abisclient.service;

import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.platform.rest.RemoteAccessService;

/**
 * class: GenkeyABISService
 * 
 * External Facade to ABIS Partner Servlet Control service
 * 
 * 
 *
 */
public interface GenkeyABISService  extends RemoteAccessService {
	
	
	/**
	 * In the REST client, this domain is the fallback that subject IDs are resolved against when a
	 * subject carries none.
	 */
	public void setDomainName(String domainName);

	
	public String getDomainName() ;
	
	
	public void setResponseCallBackProcessor(ResponseCallBackProcessor callback);

	/**
	 * In the REST client, returns the parsed instance IDs, or null when the lookup fails;
	 * existsSubject reduces this to a boolean.
	 */
	public int[] existsSubjectRecord(String opts);

	public boolean existsSubject(String opts);

	
	public MatchEngineResponse insertSubject( SubjectEnrollmentReference subject , boolean nonBlocking);

	
	public MatchEngineResponse querySubject( SubjectEnrollmentReference subject , boolean nonBlocking) ;

	
	/**
	 * In the REST client, routes to the blocking method for the operation and yields null for
	 * unsupported ones.
	 */
	public ABISResponse processRequest(
			SubjectEnrollmentReference partnerSubject, ABISOperation operation);

	
	public MatchEngineResponse pollDeduplicationResult(String requestID);

	
	/**
	 * verifySubject
	 * 
	 * 
	 */
	public VerifyResponse verifySubject(SubjectEnrollmentReference partnerSubject);

	
	public ABISResponse compareSubjects(String biographicID1, String biographicID2);


	/**
	 * getSubject
	 * 
	 * 
	 */
	public SubjectEnrollmentReference getSubject( String subjectID, int[] fingers);

	
	public UpdateResponse updateSubject(SubjectEnrollmentReference partnerSubject);


	public ImageRequestResponse getImageRequest(String subjectID , int[] fingers);
	
	
	/**
	 * Test the remote service availability
	 * 
	 * @return the service response, or the last error message on failure
	 */
	public String testABISConnection();
	

	public boolean notifyDuplicateDecision(String biographicID1,String biographicID2, boolean result);

	public VerifyResponse advisePotentialDuplicate( String biographicID1,
			String biographicID2);


	public VerifyResponse notifyMissedDuplicate(String biographicID1,String biographicID2);


	public boolean deleteSubject(String biographicID, boolean cascade);
	
}
