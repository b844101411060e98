/*
 * Verification result that holds one match result, serialised by field, and judges it against the
 * SDK's FAR score threshold.
 */
package com.eltenix.abisclient.service;

import com.eltenix.abisclient.matchengine.MatchResult;
import com.eltenix.abisclient.verification.VerificationSDK;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("serial")
@XmlRootElement(name = "VerifyReponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class VerifyResponse extends ABISResponse {
	MatchResult matchResult;

	public MatchResult getMatchResult() {
		return matchResult;
	}

	public void setMatchResult(MatchResult matchResult) {
		this.matchResult = matchResult;
	}

	/**
	 * Requires matchResult to be set. The score must strictly exceed the threshold: with a
	 * threshold of 40, a score of 40 fails and 41 passes.
	 */
	public boolean isVerified() {
		int farScoreThreshold = VerificationSDK.getFARScoreThreshold();
		return matchResult.getMatchScore() > farScoreThreshold;
	}
}
