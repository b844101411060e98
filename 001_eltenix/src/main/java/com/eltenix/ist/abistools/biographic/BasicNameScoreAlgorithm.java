/*
 * Scores one first/last name pair against another, allowing for the second pair's names being
 * swapped, and returns the first and last scores of the better orientation. In fastMode the
 * orientation is chosen from the first-name scores alone, costing three comparisons instead of
 * four; otherwise it is chosen from the summed scores.
 */
package com.eltenix.ist.abistools.biographic;

public class BasicNameScoreAlgorithm implements NameScoreAlgorithm {

	boolean fastMode = false;
	public static String ComponentName = "Basic";

	@Override
	public String getComponentName() {
		return ComponentName;
	}

	@Override
	public FirstLastNameScore calculateNameScore(String firstName1, String lastName1, String firstName2, String lastName2) {
		double firstNameScoreA = FuzzyMatcher.compareNames(firstName1, firstName2);
		double firstNameScoreB = FuzzyMatcher.compareNames(firstName1, lastName2);
		double fscore, lscore;
		if (fastMode) {
			if (firstNameScoreA > firstNameScoreB) {
				fscore = firstNameScoreA;
				lscore = FuzzyMatcher.compareNames(lastName1, lastName2);
			} else {
				fscore = firstNameScoreB;
				lscore = FuzzyMatcher.compareNames(lastName1, firstName2);
			}
		} else {
			double lastNameScoreA = FuzzyMatcher.compareNames(lastName1, lastName2);
			double lastNameScoreB = FuzzyMatcher.compareNames(lastName1, firstName2);

			double scoreA = lastNameScoreA + firstNameScoreA;
			double scoreB = lastNameScoreB + firstNameScoreB;
			// Ties go to the swapped orientation B.
			if (scoreA > scoreB) {
				fscore = firstNameScoreA;
				lscore = lastNameScoreA;
			} else {
				fscore = firstNameScoreB;
				lscore = lastNameScoreB;
			}
		}
		return new FirstLastNameScore(fscore, lscore);
	}

}
