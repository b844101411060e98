/*
 * Holds, for one person, the pair kept for each matched token, keyed by TokenIndex.
 * computeOptimalPairs fills one map per person with add and passes its key set to
 * TokenIndexMap.indexTokens to group the matched tokens by name slot. calculatePartialScore later
 * reads each pair back with getByToken.
 */
package com.eltenix.ist.abistools.biographic;

import com.eltenix.ist.abistools.biographic.FuzzyMatcher.NamePairScore;
import com.eltenix.platform.utils.CollectionUtils;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class ReferenceTokenMap {
	Map<TokenIndex, NamePairScore> scoreMap = CollectionUtils.newMap();
	
	public Map<TokenIndex, NamePairScore> scoreMap() {
		return scoreMap;
	}

	public Set<TokenIndex> getKeySet() {
		return scoreMap.keySet();
	}
	
	public NamePairScore getByToken(TokenIndex element) {
		return scoreMap.get(element);
	}
		
	/**
	 * Matches on text alone, returns the highest-weight pair, and stops early at weight 1.
	 */
	@Deprecated
	public NamePairScore getByName(String element) {
		NamePairScore result = null;
		for (Entry<TokenIndex, NamePairScore> entry : scoreMap.entrySet() ) {
			if (entry.getKey().text.equals(element)) {
				NamePairScore score = entry.getValue();
				if (result == null || score.weight > result.weight ) {
					result = entry.getValue();
					if (result.weight == 1D) {
						break;
					}
				}
			}
		}
		return result;
		
	}

	public void add(TokenIndex tokenIndex, NamePairScore pairScore) {
		scoreMap.put(tokenIndex, pairScore);		
	}
	
	@Deprecated
	public void add(String name, int index, NamePairScore pairScore) {
		scoreMap.put(new TokenIndex(name,index), pairScore);		
	}
}
