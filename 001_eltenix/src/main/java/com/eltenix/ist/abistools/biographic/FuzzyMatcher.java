/*
 * Scores how alike two strings or names are, with higher meaning closer. compare turns a distance
 * from FREJ's Fuzzy.similarity or a scaled Damerau-Levenshtein value into 1 minus that distance.
 * compareNames and compareMultipleName split names into tokens, pair them by best score
 * (optimizeOrder) or by sorted position (fastCompare), and combine the mean pair score with a
 * score on the concatenated paired tokens. A static registry of NameScoreAlgorithm components,
 * filled by init when the class loads, serves compareFirstNameLast, and DEBUG mode feeds shared
 * static histograms and a call counter.
 */
package com.eltenix.ist.abistools.biographic;

import com.eltenix.platform.lamda.LambdaUtils;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FormatUtils;
import com.eltenix.platform.utils.Histogram;
import com.eltenix.platform.utils.MathUtils;
import com.eltenix.platform.utils.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.java.frej.fuzzy.Fuzzy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuzzyMatcher {

	/**
	 * Used by every overload that takes no FuzzyMode, including the token comparisons in
	 * compareMultipleName and fastCompare.
	 */
	public static FuzzyMode DefaultFuzzyMode = FuzzyMode.FREJ;
	public static String DefaultScoreAlgorithm = OptimisticNameScoreAlgorithm.ComponentName;
	static org.slf4j.Logger logger = LoggerFactory.getLogger(FuzzyMatcher.class);

	static boolean useFrej = true;
	/**
	 * Keyed by getComponentName, so registering a second algorithm under the same name replaces
	 * the first.
	 */
	static Map<String, NameScoreAlgorithm> nameScoreAlgorithmMap;
	static {
		// The map must exist before init runs, because each registerAlgorithm call puts into it.
		nameScoreAlgorithmMap = CollectionUtils.newMap();
		init();
	}

	public static NameScoreAlgorithm getNameScoreAlgorithm(String mode) {
		// Repopulates an emptied registry. A null mode means the default, an unknown mode falls
		// back to the default, and if that is absent too, the result is whichever entry the map
		// yields first.
		if (nameScoreAlgorithmMap.size() == 0)
			init();
		if (mode == null)
			mode = DefaultScoreAlgorithm;
		NameScoreAlgorithm result = nameScoreAlgorithmMap.get(mode);
		if (result == null) {
			result = nameScoreAlgorithmMap.get(DefaultScoreAlgorithm);
			if (result == null)
				result = CollectionUtils.firstElement(nameScoreAlgorithmMap.values());
		}
		return result;
	}

	public static void registerNameScoreAlgorithm(NameScoreAlgorithm algorithm) {
		nameScoreAlgorithmMap.put(algorithm.getComponentName(), algorithm);
	}

	/**
	 * Registers one Basic and one Optimistic instance; calling it again swaps in fresh instances
	 * under the same names.
	 */
	public static void init() {
		(new BasicNameScoreAlgorithm()).registerAlgorithm();
		(new OptimisticNameScoreAlgorithm()).registerAlgorithm();
	}

	public static enum FuzzyMode {
		FREJ, DLA, DEBUG
	}

	public static enum NameCompareMode {
		Fast, Simple, Multiple, Optimal
	}

	/**
	 * @param firstName1
	 * @param lastName1
	 * @param firstName2
	 * @param lastName2
	 * @param matcherAlgorithm - name of Name Scoring algorithm to use
	 * @return
	 */
	public static FirstLastNameScore compareFirstNameLast(String firstName1, String lastName1, String firstName2, String lastName2,
			String matcherAlgorithm) {
		// The algorithm is resolved through the fallbacks of getNameScoreAlgorithm, and nulls
		// become empty strings, so algorithms never receive null names.
		NameScoreAlgorithm algorithm = getNameScoreAlgorithm(matcherAlgorithm);
		firstName1 = castString(firstName1);
		lastName1 = castString(lastName1);
		firstName2 = castString(firstName2);
		lastName2 = castString(lastName2);
		return algorithm.calculateNameScore(firstName1, lastName1, firstName2, lastName2);
	}

	public static String castString(String name) {
		return name == null ? "" : name;
	}

	public static double compareName(String name1, String name2, FuzzyMatcher.NameCompareMode mode) {
		double result;
		// Fast and Simple both take the default branch and use compareNames; Multiple uses sorted
		// pairing and Optimal the best-pair search, each with a nullScore of 0.
		switch (mode) {
		case Multiple:
			result = compareMultipleName(name1, name2, 0.0, true);
			break;
		case Optimal:
			result = compareMultipleName(name1, name2, 0.0, false);
			break;
		default:
			result = compareNames(name1, name2);
			break;
		}
		return result;
	}

	public static double compare(String s1, String s2) {
		return compare(s1, s2, DefaultFuzzyMode);
	}

	/**
	 * Expresses similarity between Strings using a distance measure
	 * technique.
	 * 
	 * @param string1Arg
	 * @param string2Arg
	 * @param mode
	 * @return 1 minus the similarity distance, never below 0; 0 if either
	 *         string is empty
	 */
	public static double compare(String string1Arg, String string2Arg, FuzzyMode mode) {
		String string1 = castNullString(string1Arg);
		String string2 = castNullString(string2Arg);
		double score;
		if (StringUtils.isNullString(string1) || StringUtils.isNullString(string2)) {
			score = 0;
		} else {
			try {
				double simScore = similarityScore(string1, string2, mode);
				// The similarity call returns a distance where smaller is closer, so 0.2 becomes
				// 0.8; any exception is logged with both strings and scores 0.
				score = 1 - simScore;
			} catch (Exception e) {
				logger.error("Error on calc for " + string1 + "/" + string2 + " using " + mode);
				score = 0;
			}

		}
		// Scaled DLA distances reach 1.15, which would give -0.15; this clamp turns that into 0.
		if (score < 0)
			score = 0;
		return score;
	}

	private static double similarityScore(String s1, String s2, FuzzyMode mode) {
		double score;
		switch (mode) {
		case DLA:
			score = fuzzyScoreDla(s1, s2);
			break;
		case FREJ:
			score = fuzzyScoreFrej(s1, s2);
			break;
		case DEBUG:
			score = debugScoreMode(s1, s2);
			break;
		default:
			score = -1;
			break;
		}
		return score;
	}

	static double similarityScore2(String s1, String s2) {
		return similarityScore(s1, s2, DefaultFuzzyMode);
	}

	/**
	 * Computes both measures for the histograms but returns the FREJ value, so DEBUG scores equal
	 * FREJ scores.
	 */
	private static double debugScoreMode(String s1, String s2) {
		double score2, score1;
		score1 = fuzzyScoreDla(s1, s2);
		score2 = fuzzyScoreFrej(s1, s2);
		histDLA.add(score1);
		histFrej.add(score2);
		checkLogHistogram();
		return score2;
	}

	/**
	 * Synchronized so concurrent callers each advance the shared counter; every 20th call logs
	 * both histograms.
	 */
	public static synchronized void checkLogHistogram() {
		callCount++;
		if (callCount % 20 == 0) {
			logHistogram();
		}
	}

	/**
	 * histDLA receives the scaled DLA values, which are capped at 1.15, and histFrej receives the
	 * FREJ distances.
	 */
	public static void resetHistogram() {
		histDLA = new Histogram(20, 0, 20);
		histFrej = new Histogram(20, 0, 1);
	}

	public static void logHistogram() {
		logger.info("Histogram Frej \n" + histFrej.toString());
		logger.info("Histogram DLA \n" + histDLA.toString());
	}

	public static Histogram histDLA;
	public static Histogram histFrej;
	static int callCount;
	static {
		resetHistogram();
		callCount = 0;
	}

	/**
	 * Divides the raw Damerau-Levenshtein value by 5 and caps it at 1.15: a raw 2 gives 0.4, so
	 * compare returns 0.6; a raw 10 gives 2, capped to 1.15, which compare clamps to 0.
	 */
	private static double fuzzyScoreDla(String s1, String s2) {
		double rawScore = DamerauLevenshteinAlgorithm.similarityScore(s1, s2);
		double score = rawScore / 5;
		score = Math.min(1.15, score);
		return score;
	}

	/**
	 * Synchronized, so calls to Fuzzy.similarity from this class run one at a time across threads.
	 */
	static synchronized double fuzzyScoreFrej(String s1, String s2) {
		return Fuzzy.similarity(s1, s2);
	}

	/**
	 * 
	 * @param string1Arg
	 * @param string2Arg
	 * @param nullScore
	 *            score to return if input values are both null values
	 * @return nullScore if both strings are empty, otherwise 1 minus the
	 *         similarity distance
	 */
	public static double compare(String string1Arg, String string2Arg, double nullScore) {
		double score;
		String string1 = castNullString(string1Arg);
		String string2 = castNullString(string2Arg);
		// Only both-empty yields nullScore; with one side empty the pair is still scored. Unlike
		// the FuzzyMode overload there is no exception handling and no clamp at 0, so a DLA
		// default can return as low as -0.15.
		if (StringUtils.isNullString(string1) && StringUtils.isNullString(string2)) {
			score = nullScore;
		} else {
			score = 1 - similarityScore(string1, string2, DefaultFuzzyMode);
		}
		return score;
	}

	public static boolean isNullPair(String arg1, String arg2) {
		return StringUtils.isNullString(arg1) && StringUtils.isNullString(arg2);
	}

	/**
	 * Runs testFuzzy, which prints only the last of its comparisons.
	 */
	public static void main(String[] args) {
		FuzzyMatcher matcher = new FuzzyMatcher();
		matcher.testFuzzy();
	}

	/**
	 * treats hyphens as white space, compares tokens in any sequence and
	 * compares as double-blend
	 * 
	 * @param name1
	 * @param name2
	 * @return
	 */
	public static double compareNames(String name1, String name2) {
		return compareNames(name1, name2, DefaultFuzzyMode);
	}

	public static double compareNames(String name1, String name2, FuzzyMode mode) {
		if (name1 == null || name2 == null) {
			return 0.0;
		}
		// Hyphens become spaces so hyphenated parts are separate tokens; commas and full stops are
		// kept, unlike in normalizeWhiteSpace.
		String nameString1 = StringUtils.replaceAll(name1, "-", " ");
		String nameString2 = StringUtils.replaceAll(name2, "-", " ");

		List<String> tokens1 = Commons.getTokens(nameString1, " ");
		List<String> tokens2 = Commons.getTokens(nameString2, " ");
		// The single-token check comes first; after it, an empty token list on either side scores
		// 0.
		if (tokens1.size() == 1 && tokens2.size() == 1)
			return compare(tokens1.get(0), tokens2.get(0), mode);
		if (tokens1.size() == 0 || tokens2.size() == 0) {
			return 0.0;
		}
		// optimizeOrder forms one pair per token of the shorter list, so extra tokens in the
		// longer name do not count. Paired tokens are concatenated in pairing order for the
		// aggregate, and the result is the plain mean of the average pair score and the aggregate:
		// pair scores 0.9 and 0.7 with aggregate 0.6 give (0.8 + 0.6) / 2 = 0.7.
		List<NamePairScore> pairSet = optimizeOrder(tokens1, tokens2, mode);
		StringBuffer tokenString1 = new StringBuffer();
		StringBuffer tokenString2 = new StringBuffer();
		;
		double total = 0.0;
		for (NamePairScore pairScore : pairSet) {
			tokenString1.append(tokens1.get(pairScore.index1));
			tokenString2.append(tokens2.get(pairScore.index2));
			total += pairScore.score;
		}
		double aggregateStringScore = compare(tokenString1.toString(), tokenString2.toString(), mode);
		double averageScore = total / pairSet.size();
		double weightedScore = (averageScore + aggregateStringScore) / 2;
		return weightedScore;
	}

	/*
	 * Names that contain white space or commas
	 * 
	 * names that contain . (middle I)
	 */

	public static double compareMultipleName(String name1, String name2, double nullScore) {
		// Uses the best-pair search rather than sorted pairing.
		return compareMultipleName(name1, name2, nullScore, false);
	}

	public static double fastCompareMultipleName(String name1, String name2, double nullScore) {
		// Skips the single-token shortcut of compareMultipleName, so one token on each side still
		// goes through fastCompare, which then takes the max of the same comparison done twice.
		String nameString1 = normalizeWhiteSpace(name1);
		String nameString2 = normalizeWhiteSpace(name2);
		List<String> tokens1 = Commons.getTokens(nameString1, " ");
		List<String> tokens2 = Commons.getTokens(nameString2, " ");

		return fastCompare(tokens1, tokens2, nullScore);
	}

	/**
	 * Sorts both lists in place, reordering the caller's lists, then pairs tokens by position up
	 * to the shorter length and ignores the rest. For [Lee, Ann] and [Zed, Li, Ann], sorting gives
	 * [Ann, Lee] and [Ann, Li, Zed], pairing Ann/Ann and Lee/Li while Zed is dropped. Returns the
	 * larger of the mean pair score and the concatenated-token score, not their average as
	 * compareNames does.
	 */
	private static double fastCompare(List<String> tokens1, List<String> tokens2, double nullScore) {
		Collections.sort(tokens1);
		Collections.sort(tokens2);
		int nTokens = Math.min(tokens1.size(), tokens2.size());
		if (nTokens == 0)
			return nullScore;
		StringBuffer tokenString1 = new StringBuffer();
		StringBuffer tokenString2 = new StringBuffer();
		double total = 0.0;
		for (int ix = 0; ix < nTokens; ix++) {
			tokenString1.append(tokens1.get(ix));
			tokenString2.append(tokens2.get(ix));
			double score = compare(tokens1.get(ix), tokens2.get(ix));
			total += score;
		}
		double aggregateStringScore = compare(tokenString1.toString(), tokenString2.toString());
		double averageScore = total / nTokens;
		return Math.max(aggregateStringScore, averageScore);
	}

	public static List<String> getNameTokens(String name) {
		String nameString1 = normalizeWhiteSpace(name);
		List<String> tokens = Commons.getTokens(nameString1, " ");
		// Splits the same way as compareMultipleName, then strips non-printable characters from
		// each token.
		List<String> result = LambdaUtils.transformList(tokens, t -> StringUtils.removeNonPrintable(t));
		return result;
	}

	/**
	 * Where the strings contain multiple names, splits them into tokens on
	 * white space, hyphens, commas and full stops and compares the tokens.
	 * Single tokens on both sides are compared directly.
	 * 
	 * @param name1
	 * @param name2
	 * @param nullScore returned when either name has no tokens
	 * @param fastMatch sorts the tokens and compares them pairwise instead of
	 *            searching for the best pairing
	 * @return
	 */
	public static double compareMultipleName(String name1, String name2, double nullScore, boolean fastMatch) {
		List<Double> result = CollectionUtils.newList();

		String nameString1 = normalizeWhiteSpace(name1);
		String nameString2 = normalizeWhiteSpace(name2);

		List<String> tokens1 = Commons.getTokens(nameString1, " ");
		List<String> tokens2 = Commons.getTokens(nameString2, " ");
		// One token on each side is a direct compare. nullScore is returned only when a side has
		// no tokens, so one token against several still goes to pairing.
		if (tokens1.size() == 1 && tokens2.size() == 1) {
			double score = compare(tokens1.get(0), tokens2.get(0));
			return score;
		} else if (tokens1.size() == 0 || tokens2.size() == 0) {
			return nullScore;
		} else {
			return fastMatch ? fastCompare(tokens1, tokens2, nullScore) : optimalCompare(tokens1, tokens2, nullScore, DefaultFuzzyMode);
		}

	}

	/**
	 * Like compareNames, but returns the larger of the mean pair score and the aggregate instead
	 * of their average, and the aggregate always uses DefaultFuzzyMode whatever mode the pairs
	 * used. Both lists must be non-empty: otherwise pairSet is empty and the average is 0.0 / 0,
	 * which is NaN.
	 */
	public static double optimalCompare(List<String> tokens1, List<String> tokens2, double nullScore, FuzzyMode mode) {
		List<NamePairScore> pairSet = optimizeOrder(tokens1, tokens2, mode);
		StringBuffer tokenString1 = new StringBuffer();
		StringBuffer tokenString2 = new StringBuffer();
		;
		double total = 0.0;
		for (NamePairScore pairScore : pairSet) {
			tokenString1.append(tokens1.get(pairScore.index1));
			tokenString2.append(tokens2.get(pairScore.index2));
			total += pairScore.score;
		}
		double aggregateStringScore = compare(tokenString1.toString(), tokenString2.toString());
		double averageScore = total / pairSet.size();
		return Math.max(aggregateStringScore, averageScore);
	}

	public static String normalizeWhiteSpace(String name) {
		String nameString1 = name;

		String dashes = "-,.";
		// Hyphens, commas and full stops each become a space.
		nameString1 = StringUtils.replaceAnyOfBy(nameString1, dashes, ' ');

		String nameString2;
		// A single replaceAll pass can leave double spaces, so it repeats until none remain: "A -
		// B" becomes "A   B", then "A  B", then "A B".
		while (true) {
			nameString2 = StringUtils.replaceAll(nameString1, "  ", " ");
			if (nameString1.indexOf("  ") < 0)
				break;
			nameString1 = nameString2;
		}

		return nameString1;
	}


	/**
	 * One candidate pairing of token index1 in the first list with token index2 in the second,
	 * carrying their compare score; pairs are ordered by score, then index1, then index2.
	 */
	static class NamePairScore implements Comparable<NamePairScore> {
		int index1;
		int index2;
		double score;
		double weight = 1d;

		public NamePairScore(int index1, int index2, double score) {
			this.index1 = index1;
			this.index2 = index2;
			this.score = score;
		}

		public boolean overlaps(NamePairScore score) {
			// True when the two pairs share either token, which includes a pair compared with
			// itself.
			return this.index1 == score.index1 || this.index2 == score.index2;

		}

		public boolean sameIndex() {
			return this.index1 == this.index2;
		}

		public double consumeWeight() {
			return consumeWeight(weight);
		}

		public double consumeWeight(double value) {
			double result = Math.max(this.weight, value);
			this.weight -= result;
			return result;
		}

		@Override
		public boolean equals(Object object) {
			// Equality follows compareTo, so equal means the same indexes and scores within the
			// MathUtils.floatEquals tolerance.
			if (object instanceof NamePairScore)
				return this.equalsPairScore((NamePairScore) object);
			return false;
		}

		public boolean equalsPairScore(NamePairScore object) {
			return this.compareTo(object) == 0;
		}

		@Override
		public int compareTo(NamePairScore that) {
			// Specifically consistent with equals method
			int diff = 0;
			// Scores within tolerance count as tied and fall through to index order; after
			// optimizeOrder reverses the list, tied pairs with higher indexes come first.
			if (!MathUtils.floatEquals(score, that.score))
				diff = Double.compare(score, that.score);
			if (diff == 0) {
				diff = Integer.compare(this.index1, that.index1);
			}

			if (diff == 0) {
				diff = Integer.compare(this.index2, that.index2);
			}

			return diff;
		}

		@Override
		public String toString() {
			return index1 + "/" + index2 + ":" + score;
		}

		public static void exclude(List<NamePairScore> pairScores, NamePairScore best) {
			// Walks backward so that removing by index never skips an element. best overlaps
			// itself, so it is removed as well, which lets the optimizeOrder loop finish.
			for (int ix = pairScores.size() - 1; ix >= 0; ix--) {
				if (pairScores.get(ix).overlaps(best))
					pairScores.remove(ix);
			}
		}

	}

	public static List<NamePairScore> optimizeOrder(List<String> tokens1, List<String> tokens2) {
		return optimizeOrder(tokens1, tokens2, DefaultFuzzyMode);
	}

	/**
	 * Scores all n1 × n2 token pairs, sorts them best first, then repeatedly takes the top pair
	 * and drops every pair that uses either of its tokens. Each pick removes one token from each
	 * side, so the result holds min(n1, n2) pairs in descending score order; for 3 and 2 tokens, 6
	 * pairs are scored and 2 are kept.
	 */
	public static List<NamePairScore> optimizeOrder(List<String> tokens1, List<String> tokens2, FuzzyMode mode) {
		List<NamePairScore> pairScores = CollectionUtils.newList();
		List<NamePairScore> result = CollectionUtils.newList();
		for (int ix = 0; ix < tokens1.size(); ix++)
			for (int iy = 0; iy < tokens2.size(); iy++) {
				double score = compare(tokens1.get(ix), tokens2.get(iy), mode);
				pairScores.add(new NamePairScore(ix, iy, score));
			}

		Collections.sort(pairScores);
		Collections.reverse(pairScores);
		// greedily take the best remaining pair and drop pairs reusing either token
		while (pairScores.size() > 0) {
			NamePairScore best = pairScores.get(0);
			result.add(best);
			NamePairScore.exclude(pairScores, best);
		}
		return result;
	}

	/**
	 * Concatenates the first nTokens tokens without separators; nTokens must not exceed the list
	 * size.
	 */
	private static String getTokenSubstring(List<String> tokens, int nTokens) {
		StringBuffer name = new StringBuffer();
		for (int ix = 0; ix < nTokens; ix++)
			name.append(tokens.get(ix));
		return name.toString();
	}

	/**
	 * Same mapping as castString: null becomes the empty string.
	 */
	private static String castNullString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Every result is discarded except the last, which is printed.
	 */
	private void testFuzzy() {

		compare("loren", "");

		compare("loren", null);

		compare("", null);

		compare("", null);
		compare("", "");
		compare(null, null);
		compare("Loren", "Loren");
		compare("Loren", "LOREN");
		compare("LorenHobbs", "LorenHobbs");
		compare("Loren", "Lorem");
		compare("LorenHobbs", "LorenHebbs");

		compare("Loren", "Lorn");
		compare("LorenHobbs", "LorenHobs");

		compare("Loren", "Lorne");
		compare("Loren", "Lorix");
		compare("LorenHobbs", "LorneHobbs");
		double score9 = compare("Loren", "Hobbs");

		FormatUtils.printResult("Score 9", score9);

	}

	public static double compareExact(String value1, String value2) {
		// Exact, case-sensitive match: 1.0 only for equal non-null values; a null on either side,
		// including both, gives 0.0.
		return value1 != null && value2 != null
				? value1.equals(value2) ? 1.0 : 0.0
				: 0.0;
	}

}
