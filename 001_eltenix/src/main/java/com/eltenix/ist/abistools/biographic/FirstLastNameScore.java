/*
 * Holds a first-name and a last-name similarity score plus an optional overall score, which
 * getScore replaces with the average when it is unset.
 */
package com.eltenix.ist.abistools.biographic;

public class FirstLastNameScore {
	double firstNameScore;
	double lastNameScore;
	double score = 0.0;

	public FirstLastNameScore(double firstNameScore, double lastNameScore) {
		this.firstNameScore = firstNameScore;
		this.lastNameScore = lastNameScore;
	}

	public FirstLastNameScore(double firstNameScore, double lastNameScore, double nameScore) {
		this.firstNameScore = firstNameScore;
		this.lastNameScore = lastNameScore;
		this.score = nameScore;
	}

	public double getFirstNameScore() {
		return firstNameScore;
	}

	public double getLastNameScore() {
		return lastNameScore;
	}

	/**
	 * Return the averaged score unless an explicit non-zero score was given
	 * 
	 * @return
	 */
	public double getScore() {
		// Zero means unset, so an explicit 0 also averages: 0.8 and 0.6 give 0.7.
		return (score == 0) ? (firstNameScore + lastNameScore) / 2 : score;
	}

	@Override
	public String toString() {
		return String.format("%f/%f:%f", firstNameScore, lastNameScore, getScore());
	}

}
