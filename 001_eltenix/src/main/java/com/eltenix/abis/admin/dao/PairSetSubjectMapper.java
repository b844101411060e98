package com.eltenix.abis.admin.dao;

import com.eltenix.ist.abistools.DuplicatePairSet;
import com.eltenix.ist.abistools.SubjectPair;
import com.eltenix.ist.abistools.SubjectPair.PairMode;
import com.eltenix.platform.utils.CollectionUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-memory mapper over one DuplicatePairSet. Each pair is indexed by BiographicID1 and
 * SubjectID2, so pairs must carry a biographic id in slot 1 and a subject id in slot 2. A later
 * pair with the same key replaces the earlier one in the index.
 */
public class PairSetSubjectMapper implements BiometricSubjectMapper {
	static 	Logger logger = LoggerFactory.getLogger(PairSetSubjectMapper.class);
	

	
	DuplicatePairSet pairSet = new DuplicatePairSet();
	Map<String, SubjectPair> mapBiographic = CollectionUtils.newMap();
	Map<Long, SubjectPair> mapBiometric = CollectionUtils.newMap();

	
	PairSetSubjectMapper() {
		initialize(null);
	}
	
	public PairSetSubjectMapper(DuplicatePairSet pairSet)
	{
		initialize(pairSet);
	}
	String domainName;
	/**
	 * Skips initialize, because the field initializers already give an empty set and empty maps.
	 */
	public PairSetSubjectMapper(String domainName) {
		setDomainName(domainName);
	}

	@Override
	public boolean isCacheMapper() {
		return true;
	}

	/**
	 * Returns the live set. Pairs added to it directly are not indexed until appendPairSet or
	 * setPairSet re-indexes.
	 */
	public DuplicatePairSet getPairSet() {
		return pairSet;
	}
	
	/**
	 * Replaces rather than merges. The given set itself is held and both indexes are rebuilt, and
	 * null gives an empty mapper.
	 */
	public void setPairSet(DuplicatePairSet pairSet) {	
		initialize(pairSet);
	}

	@Override
	public DuplicatePairSet findMatchablebyBiographicIDs(List<String> biographicIds) {
		return findbyBiographicIDs(biographicIds);
	}

	
	/**
	 * Adds the pairs first, then re-indexes the whole held set, so the cost grows with the total
	 * size.
	 */
	public void appendPairSet(DuplicatePairSet pairSet) {
		this.pairSet.addAll(pairSet.getSubjectPairs());
		indexPairSet(pairSet);	
	}
	
	public void appendPair(String biographicId, long subjectId) {
		appendPair (new SubjectPair(biographicId, subjectId));
		
	}
	
	public void appendPair(SubjectPair pair) {
		pairSet.add (pair);
		indexPair (pair);
	}
	
	private void reset() {
		mapBiographic = CollectionUtils.newMap();
		mapBiometric = CollectionUtils.newMap();
		indexPairSet(pairSet);	
	}
	
	/**
	 * Walks this.pairSet, not the argument. A failing pair is tried once more, then logged with
	 * the first exception and left out of the index.
	 */
	private void indexPairSet(DuplicatePairSet pairSet2) {
		for (SubjectPair pair : pairSet.getSubjectPairs()) {
			try {
				indexPair(pair);
			}
			catch (Exception X) {
				try {
					indexPair(pair);
				}
				catch (Exception x) {
					logger.error("Failed to index " + pair, X);
				}
			}
		}
		
	}

	private void indexPair(SubjectPair pair) {
		String biographicId = pair.getBiographicID1();
		Long subjectId = pair.getSubjectID2();
		mapBiographic.put(biographicId,pair);
		mapBiometric.put(subjectId,pair);
		
	}

	void initialize(DuplicatePairSet pairSet) {
		if (pairSet == null) pairSet = new DuplicatePairSet();
		this.pairSet = pairSet;
		reset();
	}

	/**
	 * Unknown keys are skipped, so the result can be smaller than the input, or empty.
	 */
	@Override
	public DuplicatePairSet findbyBiographicIDs(List<String> biographicIds) {
		DuplicatePairSet result = new DuplicatePairSet();
		for (String key : biographicIds) {
			SubjectPair pair = mapBiographic.get(key);
			if (pair != null) result.add(pair);
		}
		result.setPairMode(PairMode.BIOGRAPHIC_SUBJECT);
		return result;
	}

	@Override
	public DuplicatePairSet findbyBiometricIDs(List<Long> subjectIds) {
		DuplicatePairSet result = new DuplicatePairSet();
		for (Long key : subjectIds) {
			SubjectPair pair = mapBiometric.get(key);
			if (pair != null) result.add(pair);
		}
		result.setPairMode(PairMode.BIOGRAPHIC_SUBJECT);
		return result;
	}

	/**
	 * The parameter is a biographic id. -1 means no mapping.
	 */
	@Override
	public long getBiometricID(String subjectId) {
		SubjectPair pair = mapBiographic.get(subjectId);
		return pair != null ? pair.getSubjectID2() : -1;
	}

	@Override
	public String getBiographicID(long subjectId) {
		SubjectPair pair = mapBiometric.get(subjectId);
		return pair != null ? pair.getBiographicID1() : null;
	}

	@Override
	public DuplicatePairSet findbyBiographicIDs(List<String> biographicIds, int chunkSize) {
		return findbyBiographicIDs(biographicIds);
	}

	@Override
	public DuplicatePairSet findbyBiometricIDs(List<Long> biometricIds, int chunkSize) {
		return findbyBiometricIDs(biometricIds);
	}

	@Override
	public DuplicatePairSet translateBiographicDuplicates(DuplicatePairSet srcPairSet) {
		DuplicatePairSet result = new DuplicatePairSet();
		
		for (SubjectPair srcPair : srcPairSet.getSubjectPairs()) {
			SubjectPair tgtPair = translateBiographicDuplicate(srcPair);
			if (tgtPair != null)
				result.add(tgtPair);
		}
		result.setPairMode(PairMode.SUBJECT_SUBJECT);
		return result;
	}

	@Override
	public SubjectPair translateBiographicDuplicate(SubjectPair srcPair) {
		Long s1 = getBiometricID(srcPair.getBiographicID1());
		Long s2 = getBiometricID(srcPair.getBiographicID2());

		// Any negative subject id counts as unmapped, so that pair is dropped.
		return checkSubjectTransform(srcPair, s1 < 0 ? null : s1, s2 < 0 ? null : s2);
	}

	@Override
	public DuplicatePairSet translateBiometricDuplicates(DuplicatePairSet srcPairSet) {
		DuplicatePairSet result = new DuplicatePairSet();
		
		for (SubjectPair srcPair : srcPairSet.getSubjectPairs()) {
			SubjectPair tgtPair = translateBiometricDuplicate(srcPair);
			if (tgtPair != null)
				result.add(tgtPair);
		}
		result.setPairMode(PairMode.BIOGRAPHIC_BIOGRAPHIC);
		return result;
	}

	@Override
	public SubjectPair translateBiometricDuplicate(SubjectPair srcPair) {
		String s1 = getBiographicID(srcPair.getSubjectID1());
		String s2 = getBiographicID(srcPair.getSubjectID2());	
		
		return checkSubjectTransform(srcPair, s1, s2);

	}
	
	/**
	 * Returns null when either side is unmapped, logging each missing side. The bulk translators
	 * skip null, so their result can hold fewer pairs than the source.
	 */
	private SubjectPair checkSubjectTransform(SubjectPair srcPair, Object s1, Object s2) {
		if (s1 == null || s2 == null) {
			if (s1 == null) {
				logger.error("No transform located for " + srcPair.getBiographicID1());
			}
			if (s2 == null) {
				logger.error("No transform located for " + srcPair.getBiographicID2());				
			}
			return null;
		}
		
		return new SubjectPair(s1, s2, srcPair.getMetaData());

	}

	@Override
	public DuplicatePairSet translateBiographicDuplicatesMT(DuplicatePairSet srcPairSet, int nThreads, int chunkSize) {
		return translateBiographicDuplicates(srcPairSet);
	}

	@Override
	public DuplicatePairSet translateBiometricDuplicatesMT(DuplicatePairSet srcPairSet, int nThreads, int chunkSize) {
		return translateBiometricDuplicates(srcPairSet);
	}

	@Override
	public String getDomainName() {
		return domainName;
	}

	@Override
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

}
