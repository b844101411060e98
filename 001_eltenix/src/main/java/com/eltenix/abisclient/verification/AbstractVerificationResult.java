/*
 * Base for verification results: toString renders through ObjectFormatter, and format writes the
 * Success attribute, which subclasses extend by calling super.format first.
 */
package com.eltenix.abisclient.verification;

import com.eltenix.platform.utils.FormattedObject;
import com.eltenix.platform.utils.ObjectFormatter;

abstract class AbstractVerificationResult implements FormattedObject {
	abstract boolean isSuccess();
	public String toString() {
		return ObjectFormatter.format(this);
	}
	public void format(ObjectFormatter formatter) {
		formatter.printAttribute("Success", isSuccess());
	}	
}
