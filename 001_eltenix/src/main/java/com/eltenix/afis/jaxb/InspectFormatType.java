/*
 * Maps image format names to enum constants for JAXB, keeping each XML text for value() and
 * fromValue().
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for formatType.
 * 
 */
@XmlType(name = "formatType")
@XmlEnum
public enum InspectFormatType {

    @XmlEnumValue("JP2")
    JP_2("JP2"), WSQ("WSQ"), JPG("JPG"), BMP("BMP");
    private final String value;

    InspectFormatType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static InspectFormatType fromValue(String v) {
        for (InspectFormatType c : InspectFormatType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unknown, null or wrongly cased text throws IllegalArgumentException.
        throw new IllegalArgumentException(v);
    }

}
