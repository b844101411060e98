/*
 * Holds a verification outcome: the success flag, the match score, and whether the score took
 * finger position into account.
 */
package com.eltenix.abisclient.verification;

import com.eltenix.platform.utils.ObjectFormatter;

public class VerifyResult extends AbstractVerificationResult {
	private boolean success;	
	private int score;
	boolean positionDependent= false;
	/**
	 * The two-argument form marks the result position independent.
	 */
	public VerifyResult(boolean success,int score) {
		this(success, score,false);
	}
	public VerifyResult(boolean success,int score,boolean positionDependent) {
		setSuccess(success);
		setScore(score);
		setPositionDependent(positionDependent);
	}
	public boolean isPositionDependent() {
		return positionDependent;
	}
	public void setPositionDependent(boolean positionDependent) {
		this.positionDependent = positionDependent;
	}

	@Override
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	
	/**
	 * Output order is Success, then Score, then Position dependent; subclasses append their
	 * attributes after these.
	 */
	public void format(ObjectFormatter formatter) {
		super.format(formatter);
		formatter.printAttribute("Score", getScore());
		formatter.printAttribute("Position dependent",isPositionDependent());
	}
}
