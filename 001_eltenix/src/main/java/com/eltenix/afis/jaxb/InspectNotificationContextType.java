/*
 * Maps mixed-case notification context strings such as "LateNotification" to constants for JAXB,
 * keeping each text for value() and exact lookup in fromValue().
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for notificationContextType.
 * 
 */
@XmlType(name = "notificationContextType")
@XmlEnum
public enum InspectNotificationContextType {

	@XmlEnumValue("Async")
	ASYNC("Async"), @XmlEnumValue("Partial")
	PARTIAL("Partial"), @XmlEnumValue("LateNotification")
	LATE_NOTIFICATION("LateNotification"), @XmlEnumValue("Duplicate")
	DUPLICATE("Duplicate"), @XmlEnumValue("Audit")
	AUDIT("Audit");
	private final String value;

	InspectNotificationContextType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static InspectNotificationContextType fromValue(String v) {
		for (InspectNotificationContextType c : InspectNotificationContextType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Text in another case, such as "ASYNC", or null, throws.
		throw new IllegalArgumentException(v);
	}

}
