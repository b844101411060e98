/*
 * Operation kind enum whose XML text is the constant name.
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for operationType.
 * 
 */
@XmlType(name = "operationType")
@XmlEnum
public enum InspectOperationType {

	INSERT, QUERY, VERIFY, UPDATE, DELETE, COMPARE, ENQUIRE, EXPORT, INSERT_REPLAY;

	public String value() {
		return name();
	}

	/**
	 * valueOf is case-sensitive and throws for unknown text or null.
	 */
	public static InspectOperationType fromValue(String v) {
		return valueOf(v);
	}

}
