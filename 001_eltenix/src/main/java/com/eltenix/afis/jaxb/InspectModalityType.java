/*
 * Biometric modality enum whose XML text is the constant name.
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for modalityType.
 * 
 */
@XmlType(name = "modalityType")
@XmlEnum
public enum InspectModalityType {

	FINGER, FACE, IRIS;

	public String value() {
		return name();
	}

	/**
	 * Matching ignores case, so "face" gives FACE; unknown text or null returns null rather than
	 * throwing.
	 */
	public static InspectModalityType fromValue(String v) {
		InspectModalityType result = null;
		for (InspectModalityType value : values()) {
			if (value.toString().equalsIgnoreCase(v)) {
				result = value;
				break;
			}
		}
		return result;
	}

}
