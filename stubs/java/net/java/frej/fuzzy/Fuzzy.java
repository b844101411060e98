// Stand-in for FREJ (net.java.frej, fuzzy regular expressions for Java), which Maven Central does not serve.
package net.java.frej.fuzzy;

import com.eltenix.ist.abistools.biographic.DamerauLevenshteinAlgorithm;

/**
 * A small working replacement of FREJ's Fuzzy.similarity, the only member the project uses:
 * the Damerau-Levenshtein distance (adjacent transpositions count as one edit, the project's
 * DamerauLevenshteinAlgorithm) of the two strings, ignoring case, divided by the length of the longer one.
 */
public class Fuzzy {

	/**
	 * @return 0 for identical strings (ignoring case) up to 1 when no character matches
	 */
	public static double similarity(String s1, String s2) {
		String a = s1.toLowerCase();
		String b = s2.toLowerCase();
		int longest = Math.max(a.length(), b.length());
		if (longest == 0)
			return 0;
		return (double) DamerauLevenshteinAlgorithm.similarityScore(a, b) / longest;
	}
}
