/*
 * Scores how well two people's first and last names agree by fuzzy-matching their tokens.
 * calculateNameScore normalizes the four strings and builds a TokenIndexMap per person, with the
 * first name in slot 0 and the last name in slot 1. It may then merge a slot's several tokens into
 * one when the other person has a single close token there. computeOptimalPairs keeps the
 * FuzzyMatcher pairs above pairScoreThreshold, scores the last name first, consumes the weight of
 * the pairs it used, and only then scores the first name. The first, last and average scores come
 * back as a FirstLastNameScore.
 */
package com.eltenix.ist.abistools.biographic;

import com.eltenix.ist.abistools.biographic.FuzzyMatcher.NamePairScore;
import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.KeyListMap;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Registered for JMX under this object name; the threshold, the deleteNonPrintable flag and both
 * penalty values can be read and written there through the annotated accessors.
 */
@ManagedResource(objectName="ABIS:type=MultiModal,category=Components,name=NameScoreAlgorithm,mode=Status")
public class OptimisticNameScoreAlgorithm implements NameScoreAlgorithm {
	
	/**
	 * Cut-off applied with a strict greater-than, both to accept a crushed token and to keep a
	 * token pair, so a score of exactly 0.5 is rejected.
	 */
	double pairScoreThreshold = .5;
	
	boolean deleteNonPrintable = true;
	
	double noMatchPenalty = .8;
	
	double crossMatchPenalty = .8;
	
	/**
	 * Static, so every instance reports the same name through getComponentName.
	 */
	public static String ComponentName="Optimistic";
	
	@Override
	public String getComponentName() {
		return ComponentName;
	}
	
	@Override
	public FirstLastNameScore calculateNameScore(String firstName1, String lastName1, String firstName2,
			String lastName2) {
		
		// All four inputs go through castString before tokenizing, so both people are compared in
		// the same normalized form.
		firstName1 = FuzzyMatcher.castString(firstName1);
		lastName1 = FuzzyMatcher.castString(lastName1);
		
		firstName2 = FuzzyMatcher.castString(firstName2);
		lastName2 = FuzzyMatcher.castString(lastName2);
		
		TokenIndexMap first = new TokenIndexMap(firstName1,lastName1);
		TokenIndexMap second = new TokenIndexMap(firstName2,lastName2);
		
		// Slot 0 is tried before slot 1, and each call may rewrite one of the two maps in place,
		// so computeOptimalPairs sees the tokens as they are after crushing.
		applyCrushMultiple(first, second, 0);
		applyCrushMultiple(first, second, 1);

		NameMatchDetailScore detailScore = computeOptimalPairs(first, second);
		
		return detailScore.asNameScore();
	}
	
	/**
	 * Crushing is tried only when one person has exactly one token in this slot and the other has
	 * exactly two. Sizes (2,1) pass, while (1,0), (3,1) and (2,2) return false at once. The
	 * one-token side's text is the reference, and the two-token side is the one rewritten.
	 */
	private boolean applyCrushMultiple(TokenIndexMap first, TokenIndexMap second, int index) {
		List<TokenIndex> l1 = first.getIndexTokens(index);
		List<TokenIndex> l2 = second.getIndexTokens(index);
		
		int s1 = l1.size();
		int s2 = l2.size();
		
		boolean status = false;
		if (Math.abs(s1-s2) != 1 || Math.min(s1,s2) != 1) {
			return status;
		}
		
		int lenF1 = LambdaUtils.accumulateInteger(l1, e -> e.text.length(),0);
		int lenF2 = LambdaUtils.accumulateInteger(l2, e -> e.text.length(),0);
		int minLen = Math.min(lenF1,lenF2);
		// Total token lengths must differ by less than half the shorter total: 7 against 9 gives 2
		// < 3.5 and proceeds, while 7 against 12 gives 5 >= 3.5 and stops.
		boolean permitCrush = Math.abs(lenF1-lenF2) < minLen / 2.0;
		
		if (permitCrush) {
			if (s1 > 1) {
				status = applyCrushMultiple(index,first, l1, l2.get(0).text);
			} else if (s2 > 1) {
				status = applyCrushMultiple(index,second, l2, l1.get(0).text);
			}
		}
		return status;
	}
	
	/**
	 * Forward concatenation is tried first; the reversed order is tried only if the forward one
	 * does not pass the threshold.
	 */
	private boolean applyCrushMultiple(int index,TokenIndexMap first, List<TokenIndex> l1, String longRefToken) {
		
		boolean status = tryCrushToken(index, first, l1, longRefToken, false);
		if (!status) {
			status = tryCrushToken(index, first, l1, longRefToken, true);
		}
		return status;
	}

	
	private boolean tryCrushToken(int index, TokenIndexMap first, List<TokenIndex> l1, String longRefToken,
			boolean reverse) {
		// The merged string is scored against the single reference token, and the map is changed
		// only when that score passes, using the same order that was tested.
		String crushToken = TokenIndexMap.crushTokenSet(l1, reverse);
		double score = FuzzyMatcher.compare(crushToken, longRefToken);
		boolean status = score > pairScoreThreshold;
		if (status) {
			first.crushTokens(index,reverse);
		}
		return status;
	}
	
	/**
	 * Adds each transformed value as a double; an empty iterable gives 0.0.
	 */
	public static <T,N extends Number> double accumulate(Iterable<T> elements, Function<T, N > transformer) {
		double result = 0.0;
		for (T element : elements) {
			result += transformer.apply(element).doubleValue();
		}
		return result;
	}

	
	public static class NameMatchDetailScore {
		/**
		 * Both stay -1 until computeOptimalPairs fills them.
		 */
		int stragglerCount = -1;
		int stragglerScore = -1;
		double totalScore = 0;
		int tokenMatchCount = 0;
		boolean lastNoMatch = false;
		boolean firstNoMatch = false;
		
		double firstNameScore = 0.0;
		double lastNameScore = 0.0;
		
		/*
		 * Count of cross token matches.
		 */
		int crossTokenMatchCount = 0;
		
		public double averageScore() {
			return tokenMatchCount == 0 ? 0 : totalScore / tokenMatchCount;
		}
		
		/**
		 * Only the two name scores and the average reach the caller; the straggler, cross-match
		 * and no-match fields stay on this object.
		 */
		public FirstLastNameScore asNameScore() {
			return new FirstLastNameScore(firstNameScore,lastNameScore,averageScore());
		}

		public void addScore(double score) {
			totalScore += score;
			tokenMatchCount++;
		}
	}
	
	/**
	 * Each pair from FuzzyMatcher.optimizeOrder carries index1 and index2 into the two token lists
	 * built here. Those lists must therefore be taken from getTokenElements once and not rebuilt
	 * before the loop reads them.
	 */
	private NameMatchDetailScore computeOptimalPairs(TokenIndexMap subject1, TokenIndexMap subject2) {
		NameMatchDetailScore result = new NameMatchDetailScore();
		
		List<TokenIndex> tokenList1 = subject1.getTokenElements();
		List<TokenIndex> tokenList2 = subject2.getTokenElements();
		
		List<String> nameList1b = LambdaUtils.transformList(tokenList1, t -> t.text);
		List<String> nameList2b = LambdaUtils.transformList(tokenList2, t -> t.text);
		
		List<NamePairScore> pairScores = FuzzyMatcher.optimizeOrder(nameList1b, nameList2b);
		
		// bestScore is the first pair's score, kept whether or not it passes the threshold; with
		// no pairs it is 0.
		double bestScore = pairScores.size() > 0 ? pairScores.get(0).score : 0.0;
		
		ReferenceTokenMap refMap1 = new ReferenceTokenMap();
		ReferenceTokenMap refMap2 = new ReferenceTokenMap();
				
		/*
		 * Stragglers are non-matching tokens. Their name lengths are summed into the straggler score.
		 */
		
		List<String> stragglers1 = CollectionUtils.newList(nameList1b);
		// Copies, so removing matched texts leaves the name lists intact. List.remove takes out
		// one occurrence, so a text that appears twice stays once after a single match.
		List<String> stragglers2 = CollectionUtils.newList(nameList2b);
		
		/*
		 * Total score initialized to 0.0 when addScore() is called we accumulate the individual scores
		 * and keep count of the tokens matched.
		 */
	
		/*
		 * These are the pairs that do not match up by index.  
		 */
		Set<NamePairScore> crossIndexTokens = CollectionUtils.newSet();
		
		for(NamePairScore pairScore : pairScores) {
			if (pairScore.score > pairScoreThreshold) {
				TokenIndex token1 = tokenList1.get(pairScore.index1);
				TokenIndex token2 = tokenList2.get(pairScore.index2);

				int index1 = subject1.tokenMap.get(token1);
				int index2 = subject2.tokenMap.get(token2);
				// index1 and index2 are name slots; when they differ, a first name has matched a
				// last name.
				if (index1 != index2) {
					crossIndexTokens.add(pairScore);
				}

				// Each kept pair is filed under its token on both sides; if a token were in two
				// kept pairs, the later one would replace the earlier.
				refMap1.add(token1, pairScore);
				refMap2.add(token2, pairScore);
				
				stragglers1.remove(token1.text);
				stragglers2.remove(token2.text);
				// Every kept pair adds its raw score to the running average, whichever slots it
				// joins.
				result.addScore(pairScore.score);
			}
		}
		
		// Provisional; it is overwritten further down with the cross pairs actually used in the
		// two partial scores.
		result.crossTokenMatchCount = crossIndexTokens.size();
		
		result.stragglerScore = calculateStragglerScore(stragglers1,stragglers2);
		result.stragglerCount = stragglers1.size()+stragglers2.size();;
				
		KeyListMap<Integer, TokenIndex> firstRefIndex = subject1.indexTokens(refMap1.getKeySet());
		KeyListMap<Integer, TokenIndex> secondRefIndex = subject2.indexTokens(refMap2.getKeySet());
		
		// A person has no last-name match when slot 1 has tokens but none of them was matched. A
		// person with no last-name tokens at all does not count as unmatched.
		boolean noMatchL1 = subject1.getIndices().contains(1) && ! firstRefIndex.hasElements(1);
		boolean noMatchL2 = subject2.getIndices().contains(1) && ! secondRefIndex.hasElements(1);
	
		/*
		 * Tracks the pairs used for the last name score, so that their weight can be consumed
		 * before the first name score is computed. Pairs with a weight of 0 are skipped there.
		 */
		Set<NamePairScore> usedTokens = CollectionUtils.newSet(); 
		
		result.lastNoMatch = (noMatchL1 || noMatchL2);
		
		List<NamePairScore> usedCrossTokens = null;
		
		// When only one side's last name is unmatched, the score comes from the other side's
		// matched last-name tokens, whose partners then all lie in the unmatched person's
		// first-name slot.
		if (noMatchL1 && noMatchL2) {
			result.lastNameScore = 0D;
			usedCrossTokens = Collections.emptyList();
		} else if (noMatchL2) {
				result.lastNameScore = calculatePartialScore(firstRefIndex.get(1), refMap1, crossIndexTokens, usedTokens);
				usedCrossTokens = CollectionUtils.intersection(usedTokens,crossIndexTokens);
		} else if (noMatchL1) {
				result.lastNameScore = calculatePartialScore(secondRefIndex.get(1), refMap2, crossIndexTokens, usedTokens);
				usedCrossTokens = CollectionUtils.intersection(usedTokens,crossIndexTokens);
		} else {
			Set<NamePairScore> usedTokens1 = CollectionUtils.newSet();
			Set<NamePairScore> usedTokens2 = CollectionUtils.newSet();
			
			double score1 = calculatePartialScore(firstRefIndex.get(1), refMap1, crossIndexTokens,usedTokens1);
			double score2 = calculatePartialScore(secondRefIndex.get(1), refMap2, crossIndexTokens,usedTokens2);
			
			List<NamePairScore> usedCross1 = CollectionUtils.intersection(usedTokens1,crossIndexTokens);
			List<NamePairScore> usedCross2 = CollectionUtils.intersection(usedTokens2, crossIndexTokens);
				
			boolean useFirst;
			
			// When both last names matched, the side whose score used fewer cross pairs wins. On
			// equal counts the higher score wins, and a tie in score goes to the second side.
			if (usedCross1.size() == usedCross2.size()) 
				useFirst = score1 > score2;
			else 
				useFirst = usedCross1.size() < usedCross2.size();
			
			if (useFirst) {
				result.lastNameScore = score1;
				usedTokens = usedTokens1;
				usedCrossTokens = usedCross1;
			} else {
				result.lastNameScore = score2;
				usedTokens = usedTokens2;
				usedCrossTokens = usedCross2;
			}
		}
		
		// Counted before the weights change, for the final cross total.
		int nUsedCross1 = usedCrossTokens.size();
		// Must run before the first-name pass, because calculatePartialScore reads each pair's
		// weight and skips a weight of 0. A pair already used for the last name can therefore
		// weigh less, or not at all, in the first-name score.
		usedTokens.forEach( t -> t.consumeWeight());
		
		Set<NamePairScore> fUsedTokens = CollectionUtils.newSet();
		
		boolean noMatchF1 = subject1.getIndices().contains(0) && ! firstRefIndex.hasElements(0);
		boolean noMatchF2 = subject2.getIndices().contains(0) && ! secondRefIndex.hasElements(0);
		
		result.firstNoMatch = (noMatchF1 || noMatchF2);
	
		if (noMatchF1 && noMatchF2) {
			result.firstNameScore = 0D;
		} else if (noMatchF2) {
			// A null cross set means no cross pair is dropped when only one side's first name
			// matched.
			result.firstNameScore = calculatePartialScore(firstRefIndex.get(0), refMap1, null,fUsedTokens);
		} else if (noMatchF1) {
			result.firstNameScore = calculatePartialScore(secondRefIndex.get(0), refMap2, null,fUsedTokens);
		} else {
			Set<NamePairScore> fusedTokens1 = CollectionUtils.newSet();
			Set<NamePairScore> fusedTokens2 = CollectionUtils.newSet();
			
			double score1 = calculatePartialScore(firstRefIndex.get(0), refMap1, crossIndexTokens,fusedTokens1);
			double score2 = calculatePartialScore(secondRefIndex.get(0), refMap2, crossIndexTokens,fusedTokens2);
				
			// Unlike the last-name choice, cross counts play no part here, and a tie goes to the
			// second side.
			if (score1 > score2) {
				result.firstNameScore = score1;
				fUsedTokens = fusedTokens1;
			} else {
				result.firstNameScore = score2;
				fUsedTokens = fusedTokens2;
			}
		}
		
		List<NamePairScore> fusedCrossTokens = CollectionUtils.intersection(fUsedTokens, crossIndexTokens);
		int nFUsedCross = fusedCrossTokens.size();
		// The final count is the cross pairs used by the chosen last-name score plus those used by
		// the chosen first-name score.
		result.crossTokenMatchCount = ( nUsedCross1 + nFUsedCross );
		
	
		// When each slot is unmatched for at least one person, the last-name score falls back to
		// bestScore, so names sharing no pair above the threshold can still report the best raw
		// pair score.
		if (result.firstNoMatch && result.lastNoMatch) {
			result.lastNameScore = bestScore;
		}
	
		return result;
	}

	/**
	 * Averages score times weight over the usable pairs of one slot's matched tokens, dividing by
	 * the pair count rather than by the sum of the weights. Pairs 0.9 and 0.7 with weight 1, plus
	 * a cross pair 0.8, give (0.9 + 0.7) / 2 = 0.8 once the cross pair is dropped. A lone pair of
	 * score 0.8 and weight 0.5 gives 0.4. The pairs that count are added to consumedTokens.
	 */
	private double calculatePartialScore(List<TokenIndex> list, ReferenceTokenMap tokenMap,
			Set<NamePairScore> crossIndexTokens, Set<NamePairScore> consumedTokens) {
		
		double score = 0D;
		
		if (CollectionUtils.isNullContainer(list))
			return score;
		
		NamePairScore bestXToken = null;
		List<NamePairScore> pairScores = CollectionUtils.newList();

		/*
		 * Pairs with zero weight are skipped. The best-scoring cross-index pair is left out
		 * when other pairs remain.
		 */
		
		for (TokenIndex element : list ) {
			// Every element comes from indexTokens over this same map's key set, so a pair is
			// always found.
			NamePairScore pairScore = tokenMap.getByToken(element);
			if (pairScore.weight == 0D ) {
				continue;
			}
			if (crossIndexTokens != null && crossIndexTokens.contains(pairScore) ) {
				if (bestXToken == null || pairScore.score > bestXToken.score ) {
					bestXToken = pairScore;
				}
			}
			pairScores.add(pairScore);
		}
		// Because of the size check, a slot whose only usable pair is a cross pair keeps it and
		// still scores; among equal cross scores the first one met is the one dropped.
		if (bestXToken != null && pairScores.size()>1) {
			pairScores.remove(bestXToken);
		}
		consumedTokens.addAll(pairScores);
		double totalScore = LambdaUtils.accumulate(pairScores, p -> p.score * p.weight);
		int nElements = pairScores.size();
		return nElements == 0 ? 0D : totalScore / nElements;
	}

	/**
	 * Sums the lengths of the unmatched texts on both sides: ["ab", "cde"] and [] give 5.
	 */
	private int calculateStragglerScore(List<String> fStragglers, List<String> lStragglers) {
		int total = 0;
		
		for (String s : fStragglers)  total += s.length();
		for (String s : lStragglers)  total += s.length();
		
		return total;
	}
	
	/**
	 * The accessors below only read or replace the fields; a new threshold takes effect on the
	 * next calculateNameScore call.
	 */
	@ManagedAttribute
	public double getPairScoreThreshold() {
		return pairScoreThreshold;
	}

	
	@ManagedAttribute
	public void setPairScoreThreshold(double pairScoreThreshold) {
		this.pairScoreThreshold = pairScoreThreshold;
	}
	
	@ManagedAttribute
	public boolean isDeleteNonPrintable() {
		return deleteNonPrintable;
	}

	@ManagedAttribute
	public void setDeleteNonPrintable(boolean deleteNonPrintable) {
		this.deleteNonPrintable = deleteNonPrintable;
	}
	
	@ManagedAttribute
	public double getNoMatchPenalty() {
		return noMatchPenalty;
	}
	
	@ManagedAttribute
	public void setNoMatchPenalty(double noMatchPenalty) {
		this.noMatchPenalty = noMatchPenalty;
	}
	
	@ManagedAttribute
	public double getCrossMatchPenalty() {
		return crossMatchPenalty;
	}

	@ManagedAttribute
	public void setCrossMatchPenalty(double crossMatchPenalty) {
		this.crossMatchPenalty = crossMatchPenalty;
	}
	

}
