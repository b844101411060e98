/*
 * Implements the biographic service over the generic path-request helpers inherited from the ABIS
 * partner REST client, addressing the extended application's biographic interface. Each call first
 * resolves its IDs through the inherited resolver, then reads the marshalled response. Fetch,
 * delete and insert cache the status and return null or false on failure. Exists defers to
 * throwUnlessNever. Link and notify reset the status and throw RestClientException when it is not
 * successful. Enrollment writes the biographic record before asking the lazily located ABIS
 * service to enroll the subject.
 */
package com.eltenix.partner.biographic;

import com.eltenix.abisclient.service.ABISResponse;
import com.eltenix.abisclient.service.GenkeyABISRestClient;
import com.eltenix.abisclient.service.GenkeyABISService;
import com.eltenix.abisclient.service.RestServices;
import com.eltenix.abisclient.service.components.AbisPartnerRestClient;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.partner.biographic.components.DefaultBiographicProfile;
import com.eltenix.platform.rest.RestClientException;
import com.eltenix.platform.rest.RestMarshalledResponse;

public class BiographicRestClientService2 extends AbisPartnerRestClient implements BiographicService{

	/**
	 * Path method names for the calls not covered by the constants in BiographicService.
	 */
	private static final String METHOD_EXISTS = "exists";
	private static final String METHOD_LINK = "link";
	private static final String METHOD_NOTIFY_LINK = "notifyLink";
	String defaultDomain = null;
	GenkeyABISService abisService = null;
	/**
	 * Public mutable statics read by the constructor, so a change only affects instances created
	 * afterwards.
	 */
	public static String ApplicationName = GenkeyABISRestClient.ExtendedApplication;
	public static String InterfaceName   = "biographic";
	
	public BiographicRestClientService2(){
		super.setApplicationName(ApplicationName);
		super.setInterfaceName(InterfaceName);
		
	}
	public GenkeyABISService getAbisService() {
		// Located through the RestServices registry on first use, unless one was injected through
		// the setter.
		if (abisService == null)
			abisService = RestServices.getInstance().accessServiceInstance(GenkeyABISService.class);
		return abisService;
	}
	public void setAbisService(GenkeyABISService abisService) { this.abisService = abisService; }
	
	@Override
	public boolean existsBiographicRecord(String biographicID) throws RestClientException{
		String resolvedBiographicID = resolveBiographicID(biographicID);
		RestMarshalledResponse<Boolean> restResponse = super.executePathRequest(Boolean.class,METHOD_EXISTS,resolvedBiographicID);
		boolean result = false;
		// On a failed request the decision passes to throwUnlessNever. If that returns instead of
		// throwing, the method answers false.
		if(restResponse.isSuccess())
			result = restResponse.getResponseObject();
		else
			throwUnlessNever();
		
		return result;
	}
	public BiographicProfileRecord createProfileRecord(String biographicID){
		// The ID is qualified by the inherited resolveBiographicID(String). The record-taking
		// overload below is a separate private helper.
		String externalID = resolveBiographicID(biographicID);
		return new DefaultBiographicProfile(externalID);
	}
	public void setDomainName(String domainName) { 
		defaultDomain = domainName; 
	}
	@Override
	public String getDomainName() { 
		return defaultDomain; 
	}
	@Override
	public BiographicProfileRecord fetchBiographicRecord(String biographicID) {
		String resolvedBiographicID = super.resolveBiographicID(biographicID);
		DefaultBiographicProfile value = null;
		RestMarshalledResponse<DefaultBiographicProfile> restResponse = 
				super.executePathRequest(DefaultBiographicProfile.class,FETCH_METHOD,resolvedBiographicID);
		if(restResponse.isSuccess())
			value = restResponse.getResponseObject();
		
		// Cached whether or not the request succeeded, so a null return alone does not tell a
		// missing record from a failed call.
		cacheResponseStatus(restResponse);
		return value;
	}
	
	@Override
	public boolean deleteBiographicRecord(String biographicID) {
		String resolvedBiographicID = super.resolveBiographicID(biographicID);
		Boolean value = null;
		RestMarshalledResponse<Boolean> restResponse = super.executePathRequest(Boolean.class,DELETE_METHOD,resolvedBiographicID);
		if(restResponse.isSuccess())
			value = restResponse.getResponseObject();
		
		cacheResponseStatus(restResponse);
		// Checks for a null Boolean before unboxing, so a failed request and an empty body both
		// give false.
		return value != null && value;
	}
	
	@Override
	public BiographicProfileRecord fetchBiographicRecord(BiographicIdentifier biographicIdentifier) {
		String externalID = biographicIdentifier.getExternalID();
		return fetchBiographicRecord(externalID);
	}

	@Override
	public String insertEnrollmentRecord(BiographicProfileRecord record,
			SubjectEnrollmentReference enrolmentData){
		// update biogrpahic record in abis-partner service
		if (!insertBiographicRecord(record) && !existsBiographicRecord(record.getBiographicID()))
			return null;
		// Enrol the subject in the ABIS service
		ABISResponse response = getAbisService().insertSubject(enrolmentData, true);
		// An unsuccessful ABIS response also yields null, so null covers both failure points.
		String requestID = response.isSuccess() ? response.getRequestID() : null;
		return requestID;
	}
	
	@Override
	public boolean insertBiographicRecord(BiographicProfileRecord record) {
		// Rewrites the caller's record in place with the resolved ID before sending, so the caller
		// sees the changed ID afterwards.
		resolveBiographicID(record);
		
		RestMarshalledResponse<Boolean> restResponse = super.invokeRestCall(record, BiographicService.INSERT_METHOD,Boolean.class);
		// A successful response is unboxed directly, so it must carry a Boolean body.
		boolean result = restResponse.isSuccess() ? restResponse.getResponseObject() : false; 
		cacheResponseStatus(restResponse);
		return result;
	}
	private void resolveBiographicID(BiographicProfileRecord record) {
		String resolvedBiographicID = resolveBiographicID(record.getBiographicID());
		record.setBiographicID(resolvedBiographicID);
	}

	
	
	@Override
	public boolean linkBiographicIdentities(String biographicID1,
			String biographicID2, boolean confirmationStatus) {
		// Cleared first so the check below does not see a status left by an earlier call.
		resetStatus();
		// Path order is first ID, second ID, then the flag, matching the link template of the
		// remote interface.
		RestMarshalledResponse<Boolean> restResponse = super.executePathRequest(Boolean.class,METHOD_LINK,
				resolveBiographicID(biographicID1),resolveBiographicID(biographicID2),confirmationStatus);
		if(!isSuccess())
			throwRestClientException();
		return restResponse.getResponseObject();
	}
	@Override
	public boolean notifyBiographicLink(String biographicID1,
			String biographicID2,boolean confirmationStatus) {
		resetStatus();
		// Same sequence as link: reset, path request with both resolved IDs and the flag, then
		// throw on an unsuccessful status.
		RestMarshalledResponse<Boolean> restResponse = super.executePathRequest(Boolean.class,METHOD_NOTIFY_LINK,
				resolveBiographicID(biographicID1),resolveBiographicID(biographicID2),confirmationStatus);
		if(!isSuccess())
			throwRestClientException();
		return restResponse.getResponseObject();
	}


}
