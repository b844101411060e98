/*
 * Image format enum whose XML text is the constant name itself.
 */
package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for imageFormatType.
 * 
 */
@XmlType(name = "imageFormatType")
@XmlEnum
public enum InspectImageFormatType {

    JPG, BMP, JP2, WSQ;

    public String value() {
        return name();
    }

    /**
     * Enum.valueOf is case-sensitive and throws for unknown text or null.
     */
    public static InspectImageFormatType fromValue(String v) {
        return valueOf(v);
    }

}
