/*
 * Binds the one enquire content value to an enum for JAXB, with fromValue() accepting only the
 * exact string that value() returns.
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for enquireContentType.
 * 
 */
@XmlType(name = "enquireContentType")
@XmlEnum
public enum InspectEnquireContentType {

    @XmlEnumValue("BioHASH8.Template")
    BIO_HASH_8_TEMPLATE("BioHASH8.Template");
    private final String value;

    InspectEnquireContentType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static InspectEnquireContentType fromValue(String v) {
        for (InspectEnquireContentType c : InspectEnquireContentType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any other text, null included, throws here, so a new XML value needs a new constant
        // before it can be parsed.
        throw new IllegalArgumentException(v);
    }

}
