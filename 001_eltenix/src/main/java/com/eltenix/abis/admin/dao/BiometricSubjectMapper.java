package com.eltenix.abis.admin.dao;

import com.eltenix.ist.abistools.DuplicatePairSet;
import com.eltenix.ist.abistools.SubjectPair;

import java.util.List;

public interface BiometricSubjectMapper extends SubjectIDMapper {

	public DuplicatePairSet findbyBiographicIDs(List<String> biographicIds);
	public DuplicatePairSet findbyBiometricIDs(List<Long> subjectIds);
	public long getBiometricID(String biographicId);
	public String getBiographicID(long subjectId);
	
	/**
	 * The default routes as* to get*. An implementation whose get* calls as* must override as*, as
	 * AbstractSubjectMapper does, or the calls never end.
	 */
	public default long asBiometricID(String biographicId)
	{
		return getBiometricID(biographicId);
	}
	
	public default String asBiographicID(long subjectId)
	{
		return getBiographicID(subjectId);		
	}
	
	/**
	 * In both mappers shown, the chunkSize and MT variants return the same result as the plain
	 * methods.
	 */
	public DuplicatePairSet findbyBiographicIDs(List<String> biographicIds, int chunkSize);
	public DuplicatePairSet findMatchablebyBiographicIDs(List<String> biographicIds);
	public DuplicatePairSet findbyBiometricIDs(List<Long> biometricIds, int chunkSize);
	public DuplicatePairSet translateBiographicDuplicates(DuplicatePairSet srcPairSet);
	public DuplicatePairSet translateBiographicDuplicatesMT(DuplicatePairSet srcPairSet, int nThreads, int chunkSize);
	
	public DuplicatePairSet translateBiometricDuplicates(DuplicatePairSet srcPairSet);
	public DuplicatePairSet translateBiometricDuplicatesMT(DuplicatePairSet srcPairSet, int nThreads, int chunkSize);
	
	public SubjectPair translateBiographicDuplicate(SubjectPair srcPair);
	public SubjectPair translateBiometricDuplicate(SubjectPair srcPair);
	
	// if this mapper holds entire mappings in memory as a is only useful if
	// this mapper maps to the domain specified
	public boolean isCacheMapper();
	// when isCacheMapper this is set so clients know what domain this cache supports
	public void setDomainName(String domain);
	public String getDomainName();
}
