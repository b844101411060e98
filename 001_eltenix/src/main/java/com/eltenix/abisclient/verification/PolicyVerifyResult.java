/*
 * Adds a map of per-finger scores to a verification result; the constructor always marks the
 * result position dependent, and formatting appends the map after the base attributes.
 */
package com.eltenix.abisclient.verification;

import com.eltenix.platform.utils.FormattedObject;
import com.eltenix.platform.utils.ObjectFormatter;

import java.util.Map;

public class PolicyVerifyResult extends VerifyResult implements FormattedObject {
	Map<Integer,Integer> fingerScores;
	public PolicyVerifyResult(boolean success,int score,Map<Integer,Integer> fingerScores) {
		super(success,score);
		setFingerScores(fingerScores);
		setPositionDependent(true);
	}
	public Map<Integer, Integer> getFingerScores() {
		return fingerScores;
	}
	public void setFingerScores(Map<Integer, Integer> fingerScores) {
		this.fingerScores = fingerScores;
	}
	public void format(ObjectFormatter formatter) {
		super.format(formatter);
		formatter.printAttribute("Finger scores", fingerScores);
	}
}
