/*
 * Maps match mode strings to enum constants for JAXB, keeping each XML text for value() and
 * exact-match lookup in fromValue().
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for matchModeType.
 * 
 */
@XmlType(name = "matchModeType")
@XmlEnum
public enum InspectMatchModeType {

	LDM("LDM"), LIM("LIM"), @XmlEnumValue("LIM2")
	LIM_2("LIM2"), LIM_ONLY("LIM_ONLY"), @XmlEnumValue("LIM2_ONLY")
	LIM_2_ONLY("LIM2_ONLY");
	private final String value;

	InspectMatchModeType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static InspectMatchModeType fromValue(String v) {
		for (InspectMatchModeType c : InspectMatchModeType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
