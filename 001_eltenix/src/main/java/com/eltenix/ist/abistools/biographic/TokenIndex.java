/*
 * A name token's text paired with its position inside its name part, used as the key that ties
 * tokens to slots and pairs.
 */
package com.eltenix.ist.abistools.biographic;

import com.eltenix.platform.lamda.LambdaUtils;

import java.util.List;

class TokenIndex implements Comparable<TokenIndex> {
	int position;
	String text;

	public TokenIndex(String token, int position) {
		super();
		this.position = position;
		this.text = token;
	}

	public static List<String> asStringList(Iterable<TokenIndex> tokens) {
		return LambdaUtils.transformList(tokens, t -> t.text);
	}


	@Override
	public String toString() {
		return String.format("%s:%d",text,position);
	}
	
	@Override
	public boolean equals(Object that) {
		if (that instanceof TokenIndex) {
			return this.equalsToken((TokenIndex)that);
		} else {
			return false;
		}
	}
	/**
	 * Expects a non-null argument whose text is non-null.
	 */
	public boolean equalsToken(TokenIndex that) {
		return this.position == that.position && this.text.equals(that.text);
	}



	@Override
	public int compareTo(TokenIndex that) {
		// Orders by position first and then by text, consistent with equals, which requires both
		// fields to be equal.
		int diff = this.position - that.position;
		if (diff == 0) {
			diff = this.text.compareTo(that.text);
		}
		return diff;
	}
}
