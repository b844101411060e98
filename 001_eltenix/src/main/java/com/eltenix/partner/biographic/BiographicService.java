/*
 * Common contract for the biographic back-end clients: creating, fetching, inserting, linking,
 * checking and deleting profile records. It also covers enrollment, which combines a record insert
 * with an ABIS subject enrollment. The constants name the remote path methods shared with
 * implementations.
 */
package com.eltenix.partner.biographic;

import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.platform.rest.RemoteAccessService;

public interface BiographicService extends RemoteAccessService{
	public static final String FETCH_METHOD  = "fetch";
	public static final String INSERT_METHOD = "insert";
	public static final String DELETE_METHOD = "delete";
	/**
	 * Service path of the biographic interface on the partner application.
	 */
	public static String BiographicServiceName = "abis-partner/biographic";
	
	public BiographicProfileRecord createProfileRecord(String biographicID);

	public void setDomainName(String string);
	public String getDomainName();
	
	
	public BiographicProfileRecord fetchBiographicRecord(String transcriptionReferenceID);
	public BiographicProfileRecord fetchBiographicRecord(BiographicIdentifier biographicIdentifier);

	/**
	 * Returns the ABIS request ID of the enrollment, or null when the record could be neither
	 * inserted nor found.
	 */
	public String insertEnrollmentRecord(BiographicProfileRecord record,SubjectEnrollmentReference enrolmentData);
	public boolean insertBiographicRecord(BiographicProfileRecord record);
	public boolean linkBiographicIdentities(String transcriptionReferenceID1,String transcriptionReferenceID2,boolean enforce);
	public boolean notifyBiographicLink(String transcriptionReferenceID1,String transcriptionReferenceID2,boolean enforce);
	public boolean existsBiographicRecord(String biographicID);
	public boolean deleteBiographicRecord(String biographicID);
	
}
