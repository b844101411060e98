/*
 * Persistence contract for biographic profile records: fetch one or many by ID, insert, check
 * existence and delete, with booleans reporting the outcome.
 */
package com.eltenix.partner.biographic;

import java.util.List;

public interface BiographicProfileRecordDAO {
    public BiographicProfileRecord fetchBiographicProfileRecord(String biographicInformationID);
    public List<BiographicProfileRecord> fetchBiographicProfileRecords(List<String> biographicInformationIDs);
    public boolean insertBiographicProfileRecord(BiographicProfileRecord record);
    public boolean existsBiographicProfile(String biographicID);
    public boolean deleteBiographicProfileRecord(String biographicID);
}
