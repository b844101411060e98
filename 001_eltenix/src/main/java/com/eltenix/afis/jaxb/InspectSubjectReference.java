package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for subjectReference complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="subjectReference">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}enrolment"/>
 *       &lt;/sequence>
 *       &lt;attribute name="biographicId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="biographicId2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subjectReference", propOrder = {"enrolment"})
public class InspectSubjectReference {

    // Unannotated, yet bound through FIELD access as the optional element "enrolment", holding the
    // reference form of an enrolment; null omits it. Unlike InspectSubject, this class has no root
    // annotation, so it appears only nested inside other elements.
    protected InspectEnrolmentReferenceType enrolment;
    // Both identifier attributes are optional and null when absent.
    @XmlAttribute(name = "biographicId")
    protected String biographicId;
    @XmlAttribute(name = "biographicId2")
    protected String biographicId2;

    /**
     * Gets the value of the enrolment property.
     *
     * @return possible object is
     * {@link InspectEnrolmentReferenceType }
     */
    public InspectEnrolmentReferenceType getEnrolment() {
        return enrolment;
    }

    /**
     * Sets the value of the enrolment property.
     *
     * @param value allowed object is
     *              {@link InspectEnrolmentReferenceType }
     */
    public void setEnrolment(InspectEnrolmentReferenceType value) {
        this.enrolment = value;
    }

    /**
     * Gets the value of the biographicId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBiographicId() {
        return biographicId;
    }

    /**
     * Sets the value of the biographicId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBiographicId(String value) {
        this.biographicId = value;
    }

    /**
     * Gets the value of the biographicId2 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBiographicId2() {
        return biographicId2;
    }

    /**
     * Sets the value of the biographicId2 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBiographicId2(String value) {
        this.biographicId2 = value;
    }

}
