/*
 * Adapts biographic record operations to a REST proxy from the ABIS partner base client. Before
 * each remote call, it turns caller-supplied biographic IDs into external IDs using the configured
 * domain. The proxy is created on first use and then cached. Enrollment combines an ABIS subject
 * insert with a biographic record insert.
 */
package com.eltenix.partner.biographic;

import com.eltenix.abisclient.service.GenkeyABISService;
import com.eltenix.abisclient.service.MatchEngineResponse;
import com.eltenix.abisclient.service.components.AbisPartnerRestClient;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.partner.biographic.components.DefaultBiographicProfile;

public class BiographicRestClientService extends AbisPartnerRestClient implements BiographicService {

	/**
	 * Domain used for every ID resolution. It is null until setDomainName is called, and each call
	 * reads its current value.
	 */
	String defaultDomain = null;
	BiographicRestClient biographicRestClient;
	GenkeyABISService abisService;
	
	public String getDomainName() { return defaultDomain; }
	public void setDomainName(String defaultDomain) { this.defaultDomain = defaultDomain; }
	public GenkeyABISService getABISService() { return abisService; }
	public void setABISService(GenkeyABISService abisService) { this.abisService = abisService; }

	
	/**
	 * Builds the proxy through the base client on the first call and returns the cached instance
	 * afterwards.
	 */
	public BiographicRestClient getRestClient() {
		if(biographicRestClient == null)
			biographicRestClient = super.getWebProxyClass(BiographicRestClient.class);
		return biographicRestClient;
	}
	
	protected String resolveExternalID(String biographicID){
		return BiographicIdentifier.resolveExternalID(biographicID,getDomainName());
	}

	public BiographicProfileRecord createProfileRecord(String biographicID){
		return new DefaultBiographicProfile(resolveExternalID(biographicID));
	}
	@Override
	public BiographicProfileRecord fetchBiographicRecord(String biographicID) {
		String externalID = resolveExternalID(biographicID);
		return getRestClient().fetchBiographicRecord(externalID);
	}

	@Override
	public BiographicProfileRecord fetchBiographicRecord(BiographicIdentifier biographicIdentifier) {
		// The identifier object already carries its external ID, so the configured domain plays no
		// part here.
		String externalID = biographicIdentifier.getExternalID();
		return getRestClient().fetchBiographicRecord(externalID);
	}
	

	/**
	 * The ABIS insert always runs first. Null is returned only when the record insert fails and no
	 * record exists for the ID afterwards, so a record that is already present still counts as
	 * success and yields the ABIS request ID.
	 */
	@Override
	public String insertEnrollmentRecord(BiographicProfileRecord record,SubjectEnrollmentReference enrolmentData){
		// Enrol the subject in the ABIS service
		MatchEngineResponse response = getABISService().insertSubject(enrolmentData, true);
		// update biogrpahic record in abis partner service
		if(!insertBiographicRecord(record) && !existsBiographicRecord(record.getBiographicID()))
			return null;
		return response.getRequestID();
	}
	
	@Override
	public boolean insertBiographicRecord(BiographicProfileRecord record) {
		
		return  getRestClient().insertBiographicRecord(record);
	}

	@Override
	public boolean linkBiographicIdentities(String biographicID1, String biographicID2, boolean confirmationStatus) {
		
		// Both IDs are resolved against the same domain before the link request.
		return getRestClient().linkBiographicIdentities(resolveExternalID(biographicID1),resolveExternalID(biographicID2),confirmationStatus) ;
	}

	@Override
	public boolean notifyBiographicLink(String biographicID1, String biographicID2,boolean confirmationStatus) {
		
		return getRestClient().notifyBiographicLink(resolveExternalID(biographicID1),resolveExternalID(biographicID2),confirmationStatus) ;
	}
	@Override
	public boolean deleteBiographicRecord(String biographicID){
		return getRestClient().deleteBiographicRecord(resolveExternalID(biographicID));
	}

	@Override
	public boolean existsBiographicRecord(String biographicID){
		return getRestClient().existsBiographicRecord(resolveExternalID(biographicID));
	}
	
	
}
