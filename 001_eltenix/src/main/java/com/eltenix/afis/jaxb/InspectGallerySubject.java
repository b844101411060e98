package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for gallerySubject complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="gallerySubject">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="biographicId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "gallerySubject")
public class InspectGallerySubject {

    /**
     * Optional attribute: null when absent and omitted on output. This type has no child elements,
     * so an instance marshals to an empty element unless this is set.
     */
    @XmlAttribute(name = "biographicId")
    protected String biographicId;

    /**
     * Gets the value of the biographicId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBiographicId() {
        return biographicId;
    }

    /**
     * Sets the value of the biographicId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBiographicId(String value) {
        this.biographicId = value;
    }

}
