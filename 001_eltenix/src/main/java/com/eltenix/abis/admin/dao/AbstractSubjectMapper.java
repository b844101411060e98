package com.eltenix.abis.admin.dao;

import com.eltenix.ist.abistools.DuplicatePairSet;
import com.eltenix.ist.abistools.SubjectPair;

import java.util.List;

/**
 * The get* methods here call as*, and BiometricSubjectMapper's default as* calls get*. So as* is
 * declared abstract again below, and a subclass's as* must not call get*, or the two recurse until
 * the stack overflows.
 */
public abstract class AbstractSubjectMapper implements BiometricSubjectMapper {
	String domainName;

	/**
	 * Every input id gets a pair, with no filtering. An unmapped id goes in with whatever the
	 * subclass lookup returns, and no pair mode is set.
	 */
	public DuplicatePairSet findbyBiographicIDs(List<String> biographicIds) {		
		DuplicatePairSet pairSet = new DuplicatePairSet();
		
		biographicIds.forEach(b -> {
			long s = getBiometricID(b);
			pairSet.add(b,s);
		});
		
		return pairSet;
	}
	public DuplicatePairSet findbyBiometricIDs(List<Long> subjectIds) {
		DuplicatePairSet pairSet = new DuplicatePairSet();
		
		subjectIds.forEach(s -> {
			String biographicId = getBiographicID(s);
			pairSet.add(s,biographicId);
		});
		
		return pairSet;
	}
	
	@Override
	public long getBiometricID(String biographicId) {
		return asBiometricID(biographicId);
	}
	@Override
	public String getBiographicID(long subjectId) {
		return asBiographicID(subjectId);
	}
	// the lookups subclasses supply; getBiometricID/getBiographicID call these
	@Override
	public abstract long asBiometricID(String biographicId);
	@Override
	public abstract String asBiographicID(long subjectId);
	
	
	
	/**
	 * chunkSize is ignored. Ids are looked up one at a time.
	 */
	@Override
	public DuplicatePairSet findbyBiographicIDs(List<String> biographicIds, int chunkSize) {
		return findbyBiographicIDs(biographicIds);
	}
	@Override
	public DuplicatePairSet findMatchablebyBiographicIDs(List<String> biographicIds) {
		return findbyBiographicIDs(biographicIds);
	}
	@Override
	public DuplicatePairSet findbyBiometricIDs(List<Long> biometricIds, int chunkSize) {
		return findbyBiometricIDs(biometricIds);
	}
	@Override
	public DuplicatePairSet translateBiographicDuplicates(DuplicatePairSet srcPairSet) {
		DuplicatePairSet result = new DuplicatePairSet();
		
		srcPairSet.getSubjectPairs().forEach(pair -> result.add(translateBiographicDuplicate(pair)));
		
		return result;
	}
	/**
	 * Runs on the calling thread, and nThreads and chunkSize are ignored.
	 */
	@Override
	public DuplicatePairSet translateBiographicDuplicatesMT(DuplicatePairSet srcPairSet, int nThreads, int chunkSize) {
		return translateBiographicDuplicates(srcPairSet);
		
	}
	@Override
	public DuplicatePairSet translateBiometricDuplicates(DuplicatePairSet srcPairSet) {
		DuplicatePairSet result = new DuplicatePairSet();
		
		srcPairSet.getSubjectPairs().forEach(pair -> result.add(translateBiometricDuplicate(pair)));
		return result;
	}
	@Override
	public DuplicatePairSet translateBiometricDuplicatesMT(DuplicatePairSet srcPairSet, int nThreads, int chunkSize) {
		return translateBiometricDuplicates(srcPairSet);
		
	}
	/**
	 * Nothing is dropped here. Unlike PairSetSubjectMapper, unmapped ids are not checked before
	 * building the pair.
	 */
	@Override
	public SubjectPair translateBiographicDuplicate(SubjectPair pair) {
		long s1 = getBiometricID(pair.getBiographicID1());
		long s2 = getBiometricID(pair.getBiographicID2());
		
		return new SubjectPair(s1, s2, pair.getMetaData());
	}
	@Override
	public SubjectPair translateBiometricDuplicate(SubjectPair pair) {
		String b1 = getBiographicID(pair.getSubjectID1());
		String b2 = getBiographicID(pair.getSubjectID2());
		
		return new SubjectPair(b1, b2, pair.getMetaData());
	}
	
	
	/**
	 * Not a cache, so the domain name set here does not describe a held mapping.
	 */
	@Override
	public boolean isCacheMapper() {
		return false;
	}
	@Override
	public void setDomainName(String domain) {
		this.domainName = domain;
	}
	@Override
	public String getDomainName() {
		return domainName;
	}

}
