/*
 * Holds the two outcomes of a signature check, whether the signature and the user were verified,
 * and formats both after the base Success attribute.
 */
package com.eltenix.abisclient.verification;

import com.eltenix.platform.utils.ObjectFormatter;

public class SignatureVerifyResult extends AbstractVerificationResult{
	/**
	 * Both flags default to false, but the only constructor sets them.
	 */
	boolean signatureVerified= false;
	boolean userVerified= false;
	public SignatureVerifyResult(boolean signatureVerified,boolean userVerified) {
		this.signatureVerified= signatureVerified;
		this.userVerified= userVerified;
	}
	public boolean isSignatureVerified() {
		return signatureVerified;
	}
	public void setSignatureVerified(boolean signatureVerified) {
		this.signatureVerified = signatureVerified;
	}
	public boolean isUserVerified() {
		return userVerified;
	}
	public void setUserVerified(boolean userVerified) {
		this.userVerified = userVerified;
	}
	/**
	 * Success needs both flags, so a valid signature with an unverified user gives false.
	 */
	@Override
	public boolean isSuccess() {
		return isSignatureVerified() && isUserVerified();
	}
	
	public void format(ObjectFormatter formatter) {
		super.format(formatter);
		formatter.printAttribute("signatureVerified",signatureVerified);
		formatter.printAttribute("userVerified",userVerified);		
	}
}
