/*
 * Adds helpers to the generic REST client that map a subject ID to the external ID resolved for
 * the client's domain. The SubjectEnrollmentReference overload rewrites that reference's subject
 * ID in place.
 */
package com.eltenix.abisclient.service.components;

import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.partner.biographic.BiographicIdentifier;
import com.eltenix.platform.rest.GenericRestClient;

public class AbisPartnerRestClient extends GenericRestClient {
	public static String ExtendedApplication = "abis-partner";
	public static String InterfaceName = "abis";

	protected void resolveBiographicID(SubjectEnrollmentReference insertSubject) {
		String externalId = resolveBiographicID(insertSubject.getSubjectID());
		insertSubject.setSubjectID(externalId);
	}

	protected String resolveBiographicID(String biographicId) {
		return BiographicIdentifier.resolveExternalID(biographicId,
				getDomainName());
	}

}
