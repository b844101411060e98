/*
 * Enum of operation outcomes whose XML text is the constant name, so value() and fromValue()
 * convert by name.
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for operationResultType.
 * 
 */
@XmlType(name = "operationResultType")
@XmlEnum
public enum InspectOperationResultType {

	REQUEST_IN_PROCESS, MATCHES_FOUND, NO_MATCHES_FOUND, VERIFIED, NOT_VERIFIED, KNOWN_SUBJECT, UNKNOWN_SUBJECT, SUCCESS, UNSUPPORTED_OPERATION, INVALID_REQUEST, INSUFFICIENT_BIOMETRIC_DATA, DATABASE_FAILURE, SYSTEM_FAILURE, REQUEST_ALREADY_IN_PROCESS;

	public String value() {
		return name();
	}

	/**
	 * valueOf needs the exact upper-case name and throws for unknown text or null.
	 */
	public static InspectOperationResultType fromValue(String v) {
		return valueOf(v);
	}

}
