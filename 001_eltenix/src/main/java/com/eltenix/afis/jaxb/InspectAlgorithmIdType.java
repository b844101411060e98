/*
 * Binds the XML algorithm identifier strings to enum constants for JAXB. Each constant keeps its
 * exact XML text, which value() returns and fromValue() finds by a case-sensitive scan over
 * values().
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for algorithmIdType.
 * 
 */
@XmlType(name = "algorithmIdType")
@XmlEnum
public enum InspectAlgorithmIdType {

    @XmlEnumValue("FastAFIS7.Template")
    FAST_AFIS_7_TEMPLATE("FastAFIS7.Template"), @XmlEnumValue("FastAFIS8.Template")
    FAST_AFIS_8_TEMPLATE("FastAFIS8.Template"), @XmlEnumValue("BioFinger.Template")
    BIO_FINGER_TEMPLATE("BioFinger.Template"), @XmlEnumValue("BioHASH8.Template")
    BIO_HASH_8_TEMPLATE("BioHASH8.Template");
    private final String value;

    InspectAlgorithmIdType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static InspectAlgorithmIdType fromValue(String v) {
        for (InspectAlgorithmIdType c : InspectAlgorithmIdType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Text that does not match exactly, such as a different case or null, ends here with the
        // text as the exception message.
        throw new IllegalArgumentException(v);
    }

}
