/*
 * Client for a remote ABIS partner service over REST, where most operations map to a named remote
 * method held in the string constants. ID-only calls send path parameters through
 * executePathRequest, while XML requests go through invokeXMLRestCall. RestServiceUtils turns each
 * reply into an ABISResponse subtype. Insert, query, verify and update all funnel through
 * executeABISRequest, which rewrites the subject ID against a domain, serialises the subject in
 * the configured schema mode and branches on blocking versus non-blocking. Domain name, schema
 * mode and applyDomain are per-instance state shared by these paths, and the delete calls record
 * each reply through cacheResponseStatus.
 */
package com.eltenix.abisclient.service;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.Enums;
import com.eltenix.abisclient.service.components.AbisPartnerRestClient;
import com.eltenix.abisclient.service.entity.RequestEntityUtils;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.afis.jaxb.utils.InspectOperationResults;
import com.eltenix.partner.biographic.BiographicIdentifier;
import com.eltenix.platform.rest.RestMarshalledResponse;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.StringUtils;

/**
 * class: GenkeyABISRestClient
 * 
 * GeNKEY ABIS Rest Service implementation
 * 
 * 
 *
 */
public class GenkeyABISRestClient extends AbisPartnerRestClient implements GenkeyABISService ,  TestABISService  {


    /**
     * Remote method names for subject XML requests: the blocking endpoint, and a non-blocking
     * counterpart that answers with a String instead of an InspectResponse.
     */
    public static final String ABIS_PROCESS_METHOD = "request";
    public static final String ABIS_PROCESS_ASYNC_METHOD = "requestNB";
    /**
     * Path-request method names; deleteSubject picks METHOD_DELETE_CASCADE over METHOD_DELETE when
     * cascade is true.
     */
    public static final String METHOD_EXISTS = "exists";
	public static final String METHOD_DELETE = "delete";
	public static final String METHOD_DELETE_DOMAIN = "deleteDomain";
	public static final String METHOD_DELETE_CASCADE = "deleteCascade";

    /**
     * Written onto a subject by resolveBiographicID(SubjectEnrollmentReference) whenever
     * StringUtils.isNullString reports the resolved ID as a null string.
     */
    private static final String NULL_BIOGRAPHIC_ID = "";
    
    private static final String METHOD_DELETE_COMMIT = "commitDeletes";
	private static final String METHOD_REMOTE_COMMAND = "remoteCommand";
	private static final String METHOD_SYSTEM_RESET = "systemReset";
	private static final String METHOD_TEST_CONNECTION = "testConnection";
	private static final String METHOD_FLUSH = "flushSync";
	private static final String METHOD_WAIT_CONNECTION = "waitForConnection";
	private static final String METHOD_MIGRATE_SUBJECT = "migrateSubject";
	
	/**
	 * Served by the remote side, so the domain-filtering setter and getter go over the wire
	 * instead of touching a local field.
	 */
	private static final String METHOD_ENFORCE_DOMAIN_FILTER = "enforceDomainFilter";
	
    
    /**
     * Sets the application and interface names from constants inherited from the supertypes.
     */
    public GenkeyABISRestClient() {

        setApplicationName(ExtendedApplication);
		setInterfaceName(InterfaceName);

    }

    public static void registerService() {
    	RestServices.getInstance().registerServiceClass(GenkeyABISRestClient.class);
    }
    
    ResponseCallBackProcessor callBackProcessor = null;
    
    public Enums.GKXmlSchema getSchemaMode() {
		return schemaMode;
	}


	public void setSchemaMode(Enums.GKXmlSchema schemaMode) {
		this.schemaMode = schemaMode;
	}


	public int getInterceptionPort() {
		return interceptionPort;
	}


	public boolean isApplyDomain() {
		return applyDomain;
	}


	public void setApplyDomain(boolean applyDomain) {
		this.applyDomain = applyDomain;
	}


	/**
	 * Sends the flag through runSetterRequest and stores nothing locally, so
	 * isEnforceDomainFiltering reads it back with a fresh remote call each time.
	 */
	public void setEnforceDomainFiltering(boolean value) {
		runSetterRequest(Boolean.class , METHOD_ENFORCE_DOMAIN_FILTER , value);
	}
	
	
	public boolean isEnforceDomainFiltering()  {
		Boolean state = runGetRequest(Boolean.class , METHOD_ENFORCE_DOMAIN_FILTER );
		return state;
	}

	public void setInterceptionPort(int interceptionPort) {
		this.interceptionPort = interceptionPort;
	}


	/**
	 * Schema version passed to SubjectEnrollmentReference.toXml for every insert, query, verify
	 * and update; defaults to ABIS4.
	 */
	Enums.GKXmlSchema schemaMode = Enums.GKXmlSchema.ABIS4;

    /**
     * Only stored and exposed through its getter and setter here; defaults to 8080.
     */
    int interceptionPort = 8080;
    
    String defaultDomain = null;
    /**
     * When true, queries are sent with '@' plus the domain name as subject ID instead of the
     * resolved biographic ID; see executeABISRequest.
     */
    boolean applyDomain = true;
    
	public void setResponseCallBackProcessor(
			ResponseCallBackProcessor callback) {
		callBackProcessor = callback;


	}

	/**
	 * Remote methods for duplicate feedback; advisePotentialDuplicate, notifyMissedDuplicate and
	 * notifyDuplicateDecision pass both biographic IDs as path parameters.
	 */
	static final String METHOD_ADVISE_DUPLICATE = "adviseDuplicate";
	static final String METHOD_NOTIFY_DUPLICATE = "notifyDuplicate";
	static final String METHOD_NOTIFY_DECISION = "notifyDuplicateDecision";
	

	@Override
	public boolean existsSubject(String opts) {
		
		// A subject exists only when the lookup succeeded and parsed to at least one instance ID;
		// a failed call gives null and thus false.
		int[] result = existsSubjectRecord(opts);
		return result != null && result.length > 0;
	}
	

	@Override
	public int[] existsSubjectRecord(String biographicID) {
		int[] result = null;
		// The ID goes through resolveBiographicID before being sent as a path parameter, as in
		// migrateSubject and deleteSubject.
		String bioID = resolveBiographicID(biographicID);
		RestMarshalledResponse<Integer> responseObj = super.executePathRequest(Integer.class , METHOD_EXISTS , bioID );
		if (responseObj.isSuccess()) {
			Integer bioInstance = responseObj.getResponseObject();
			// The server answers with one integer, which RequestEntityUtils.parseInstanceID
			// expands into the instance ID array; on failure the method returns null, not an empty
			// array.
			result = RequestEntityUtils.parseInstanceID(bioInstance.intValue());
		}
		return result;
	}

	
	/**
	 * flushSync
	 * 
	 * 
	 */
	public boolean flushSync() {
		RestMarshalledResponse<Boolean> responseObj =  executeGETRequest(Boolean.class , GenkeyABISRestClient.METHOD_FLUSH);
		// Stays false unless the request succeeds, in which case the server's Boolean is returned.
		Boolean success = false;
		if (responseObj.isSuccess()) {
			success = responseObj.getResponseObject();
		}
		return success;
	}

	
	/**
	 * testABISConnection
	 * 
	 * 
	 */
	public String testABISConnection() {
		RestMarshalledResponse<String> responseObj =  executeGETRequest(String.class , GenkeyABISRestClient.METHOD_TEST_CONNECTION);
		String errorMessage = null;
		// Returns the server's reply on success and the client's last error message otherwise, so
		// both outcomes yield a String.
		if (responseObj.isSuccess()) {
			errorMessage = responseObj.getResponseObject();
		}  else {
			errorMessage = this.getLastErrorMessage();
		}
		return errorMessage;
	}

	
	/**
	 * remoteCommand
	 * 
	 * 
	 */
	public int remoteCommand(String oper) {
		// The reply object is unboxed without consulting isSuccess, as in systemReset and
		// waitABISConnection.
		RestMarshalledResponse<Integer> responseObj =  super.executePathRequest(Integer.class , GenkeyABISRestClient.METHOD_REMOTE_COMMAND , oper);
		return responseObj.getResponseObject().intValue();
	}
	
	/**
	 * systemReset
	 * 
	 * 
	 */
	public int systemReset() {
		RestMarshalledResponse<Integer> responseObj =  super.executePathRequest(Integer.class , GenkeyABISRestClient.METHOD_SYSTEM_RESET);
		return responseObj.getResponseObject().intValue();
	}
	
	/**
	 * waitABISConnection
	 * 
	 * 
	 */
	public String waitABISConnection(long connectionTimeout , long timeoutInterval) {
		// Both timeouts are sent as path parameters and the server's String reply is returned as
		// is.
		RestMarshalledResponse<String> responseObj =  super.executePathRequest(String.class , GenkeyABISRestClient.METHOD_WAIT_CONNECTION , connectionTimeout , timeoutInterval );
		return responseObj.getResponseObject();
	}
	


	/**
	 * migrateSubject
	 * 
	 * 
	 */
	public ABISResponse migrateSubject( String biographicID) {
		
        String bioID = resolveBiographicID(biographicID);
		RestMarshalledResponse<InspectResponse> responseObj =  super.executePathRequest(InspectResponse.class , GenkeyABISRestClient.METHOD_MIGRATE_SUBJECT , bioID );
		InspectResponse response = null;
		// The reply is mapped under the Insert operation, the same mapping insertSubject uses.
		ABISOperation oper = ABISOperation.Insert;
		ABISResponse result;	
		// Three outcomes. Transport and operation success give the mapped response with the
		// reply's status code attached. A transport success whose InspectResponse reports failure
		// gives an error built from that response. A transport failure gives an error built from
		// the marshalled response. executeABISRequest follows the same scheme for blocking calls.
		if (responseObj.isSuccess()) {
			response = responseObj.getResponseObject();
			if (InspectOperationResults.isSuccess(response.getOperationResult())) {
				result = RestServiceUtils.asABISResponse(response , oper);
				result.setStatusCode(responseObj.getStatusCode());
			} else {
				result = RestServiceUtils.createErrorResponse(biographicID , response , oper);
			}
		} else {
			result = RestServiceUtils.createErrorResponse(biographicID , responseObj , oper);
		}
		return result;
	}

	/**
	 * Both IDs and the decision are sent as path parameters without passing through
	 * resolveBiographicID.
	 */
	public boolean notifyDuplicateDecision(String biographicID1,String biographicID2, boolean result) {
		RestMarshalledResponse<Boolean> responseObj =  super.executePathRequest(Boolean.class , GenkeyABISRestClient.METHOD_NOTIFY_DECISION ,
				biographicID1 , biographicID2 , result);
		return responseObj.getResponseObject();
	}
	
	
	public VerifyResponse advisePotentialDuplicate( String biographicID1,
			String biographicID2) {
		// The reply is mapped as a Verify operation and cast to VerifyResponse;
		// notifyMissedDuplicate follows the same pattern. Neither resolves the IDs first.
		RestMarshalledResponse<InspectResponse> responseObj =  super.executePathRequest(InspectResponse.class , GenkeyABISRestClient.METHOD_ADVISE_DUPLICATE , biographicID1 , biographicID2);
		InspectResponse response = responseObj.getResponseObject();
		ABISResponse result = RestServiceUtils.asABISResponse(response , ABISOperation.Verify);
		return (VerifyResponse)result;
	}

	@Override
	public VerifyResponse notifyMissedDuplicate(String biographicID1,
			String biographicID2) {
		RestMarshalledResponse<InspectResponse> responseObj =  super.executePathRequest(InspectResponse.class , GenkeyABISRestClient.METHOD_NOTIFY_DUPLICATE , biographicID1 , biographicID2);
		InspectResponse response = responseObj.getResponseObject();
		ABISResponse result = RestServiceUtils.asABISResponse(response , ABISOperation.Verify);
		return (VerifyResponse)result;
		
	}

	
	public boolean deleteSubject( String biographicID , boolean cascade) {
		boolean result = false;
		String method = cascade ? GenkeyABISRestClient.METHOD_DELETE_CASCADE : GenkeyABISRestClient.METHOD_DELETE;
        String bioID = resolveBiographicID(biographicID);
		
		// The outcome is false unless the call succeeds, and cacheResponseStatus records the reply
		// whether or not it succeeded.
		RestMarshalledResponse<Boolean> response = super.executePathRequest(Boolean.class , method , bioID);
		if (response.isSuccess()) {
			result = response.getResponseObject();
		}
		cacheResponseStatus(response);
		return result;
	}
    
	/**
	 * The domain ID is sent as given, with no ID resolution.
	 */
	public boolean deleteDomainSubjects(String domainID) {
		boolean result = false;
		RestMarshalledResponse<Boolean> response = super.executePathRequest(Boolean.class , GenkeyABISRestClient.METHOD_DELETE_DOMAIN , domainID);
		if (response.isSuccess()) {
			result = response.getResponseObject();
		}
		cacheResponseStatus(response);
		return result;

	}
	
	public boolean commitSubjectDeletes() {
		boolean result = false;
		System.out.println("");
		RestMarshalledResponse<Boolean> response = super.executePathRequest(Boolean.class , GenkeyABISRestClient.METHOD_DELETE_COMMIT);
		if (response.isSuccess()) {
			result = response.getResponseObject();
		}
		cacheResponseStatus(response);
		return result;

	}
	


	/**
	 * insertSubject
	 * 
	 * 
	 */
	public MatchEngineResponse insertSubject(
			SubjectEnrollmentReference partnerSubject , boolean nonBlocking) {
		
		// Delegates with operation Insert; nonBlocking selects the requestNB endpoint and an
		// asynchronous response.
		MatchEngineResponse result = (MatchEngineResponse)executeABISRequest(partnerSubject
				, ABISOperation.Insert , nonBlocking);
		return result;
	}

	
	
	/**
	 * querySubject
	 * 
	 * 
	 */
	public MatchEngineResponse querySubject(
			SubjectEnrollmentReference partnerSubject , boolean nonBlocking) {
		
		MatchEngineResponse result =  (MatchEngineResponse)executeABISRequest(partnerSubject , ABISOperation.Query , nonBlocking);
		return result;
	}

	
	/**
	 * verifySubject
	 * 
	 * 
	 */ 
	public VerifyResponse verifySubject(
			SubjectEnrollmentReference partnerSubject) {
		// Verification always runs as a blocking call.
		VerifyResponse result =  (VerifyResponse)executeABISRequest(partnerSubject
				, ABISOperation.Verify , false);
		return result;
	}

	
	 /**
	  * compareSubjects
	  * 
	  * 
	  */
	public ABISResponse compareSubjects(String biographicID1,
			String biographicID2) {
		// Both resolved IDs travel in one InspectSubject under a COMPARE operation, built directly
		// instead of through the subject XML of executeABISRequest.
		InspectSubject subject = new InspectSubject();
		subject.setBiographicId(resolveBiographicID(biographicID1));
		subject.setBiographicId2(resolveBiographicID(biographicID2));
		InspectRequest request = new InspectRequest();
		request.setOperation(InspectOperationType.COMPARE);
		request.setSubject(subject);
		return executeDirectRequest(request, ABISOperation.Compare);
	}

	

	/**
	 * updateSubject
	 * 
	 * 
	 */
	public UpdateResponse updateSubject( SubjectEnrollmentReference partnerSubject) {
		// Updates always run as blocking calls.
		UpdateResponse result =  (UpdateResponse)executeABISRequest(partnerSubject
				, ABISOperation.Update , false);
		return result;

	}
    
	private ABISResponse executeABISRequest( SubjectEnrollmentReference partnerSubject , ABISOperation operation , boolean nonBlocking) {
		
		resolveBiographicID(partnerSubject);
		if (this.isApplyDomain()  && operation.equals(ABISOperation.Query)) {
			partnerSubject.setSubjectID("@" + getDomainName());
		} else {
			resolveBiographicID(partnerSubject);
		}
		// Serialisation happens after the ID rewrite, so the XML carries the final subject ID in
		// the configured schema mode.
		String xmlRequest = partnerSubject.toXml(getSchemaMode() , operation);
		InspectResponse response = null;
    	ABISResponse result;
    	// Blocking calls go to the request endpoint and are checked at both transport and
    	// operation level.
    	if (!nonBlocking) {
    		RestMarshalledResponse<InspectResponse> responseObj =  super.invokeXMLRestCall(xmlRequest , GenkeyABISRestClient.ABIS_PROCESS_METHOD   , InspectResponse.class  , false);
    		if (responseObj.isSuccess()) {
    			response = responseObj.getResponseObject();
    			if (InspectOperationResults.isSuccess(response.getOperationResult())) {
    				result = RestServiceUtils.asABISResponse(response , operation);
    				result.setStatusCode(responseObj.getStatusCode());
    			} else {
        			result = RestServiceUtils.createErrorResponse(partnerSubject , response , operation);
    			}
    		} else {
    			result = RestServiceUtils.createErrorResponse(partnerSubject , responseObj , operation);
    		}
    	} else {
    		// Non-blocking calls go to requestNB. Its String reply and status code are handed to
    		// asMatchEngineAsynchronousResponse without a success check.
    		RestMarshalledResponse<String> responseObj =  super.invokeXMLRestCall(xmlRequest , GenkeyABISRestClient.ABIS_PROCESS_ASYNC_METHOD   , String.class);
    		result = RestServiceUtils.asMatchEngineAsynchronousResponse( partnerSubject , operation , responseObj.getResponseObject() , responseObj.getStatusCode());
        }
    	
		return result;
	}

	/**
	 * Marshals a prebuilt InspectRequest with JAXB and posts it to the blocking endpoint,
	 * rethrowing any exception from marshalling, the call or mapping as ABISClientException.
	 * Unlike executeABISRequest, it neither inspects the operation result nor copies the status
	 * code onto the response.
	 */
	private ABISResponse executeDirectRequest(InspectRequest request , ABISOperation  operation) {
		try {
			String xmlRequest = JAXBMarshallUtils.marshallXML2(request);
			InspectResponse response = null;
			RestMarshalledResponse<InspectResponse> responseObj =  super.invokeXMLRestCall(xmlRequest , GenkeyABISRestClient.ABIS_PROCESS_METHOD   , InspectResponse.class);
			ABISResponse result;
			if (responseObj.isSuccess()) {
				response = responseObj.getResponseObject();
				result = RestServiceUtils.asABISResponse(response , operation);
			} else {
    			result = RestServiceUtils.createErrorResponse(request , responseObj , operation);
			}
			return result;
			
		} catch (Exception e) {
		
			throw new ABISClientException("Unexpected exception on processing" , e);
		}
	}

	@Override
	public void resolveBiographicID(SubjectEnrollmentReference partnerSubject) {
		// A subject without its own domain is resolved against this client's domain; otherwise its
		// own domain is used.
		String domain =  partnerSubject.isNullDomain() ? this.getDomainName() : partnerSubject.getDomainName();
		String xbioID = BiographicIdentifier.resolveExternalID(partnerSubject.getSubjectID(), domain);
		// A null-string resolution falls back to NULL_BIOGRAPHIC_ID before the ID is written back
		// onto the subject.
		if (StringUtils.isNullString(xbioID)) {
			xbioID = NULL_BIOGRAPHIC_ID;
		}
		partnerSubject.setSubjectID(xbioID);
	}


	@Override
	public ABISResponse processRequest(SubjectEnrollmentReference subject,
			ABISOperation operation ) {
		
		ABISResponse result;
		// Dispatches only Query, Insert, Verify and Update, each as a blocking call; any other
		// operation, such as Compare or Enquire, yields null.
		switch (operation) {
		case Query:
			result = querySubject(subject , false);
			break;
		case Insert:
			result = insertSubject(subject , false);
			break;
		case Verify:
			result = verifySubject(subject);
			break;
		case Update:
			result = updateSubject(subject);
			break;
			
		default:
			result = null;
			break;
		}
		
		return result;
	}


	@Override
	public SubjectEnrollmentReference getSubject(String biographicID,
			int[] fingers) {
		// Fetches the images through getImageRequest and converts the response into a
		// SubjectEnrollmentReference.
		ImageRequestResponse response = getImageRequest(biographicID,  fingers);
		return RestServiceUtils.asSubjectEnrollmentReference(response);
	}


	@Override
	public ImageRequestResponse getImageRequest(String biographicID, int[] fingers) {
		// The ID is resolved against this client's domain only, not through resolveBiographicID,
		// so a subject-level domain plays no part here.
		biographicID = BiographicIdentifier.resolveExternalID(biographicID, this.getDomainName());
		InspectRequest request = RequestEntityUtils.createImageExportRequest(biographicID , fingers);
		ImageRequestResponse response = (ImageRequestResponse)executeDirectRequest(request, ABISOperation.Enquire);
		return response;
	}


	@Override
	public MatchEngineResponse pollDeduplicationResult(String requestID) {
		// The request carries only the request ID under ENQUIRE, while the reply is mapped as a
		// Query and cast to MatchEngineResponse.
		InspectRequest request = new InspectRequest();
		request.setOperation(InspectOperationType.ENQUIRE);
		request.setRequestId(requestID);
		return (MatchEngineResponse)executeDirectRequest(request, ABISOperation.Query);
	}

	

}
