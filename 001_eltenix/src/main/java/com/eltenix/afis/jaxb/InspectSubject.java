package com.eltenix.afis.jaxb;

import com.eltenix.platform.utils.JAXBObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for subject complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="subject">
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
@XmlType(name = "subject", propOrder = {"enrolment"})
@XmlRootElement(name = "subject")
public class InspectSubject
        implements JAXBObject<InspectSubject> {

    // Marked optional, so a subject without an enrolment unmarshals with this field null, and
    // callers must check it before use. The class is also a root element named "subject".
    @XmlElement(required = false)
    protected InspectEnrolment enrolment;
    // Both identifier attributes are optional and stay null when absent.
    @XmlAttribute(name = "biographicId")
    protected String biographicId;
    @XmlAttribute(name = "biographicId2")
    protected String biographicId2;

    /**
     * Gets the value of the enrolment property.
     *
     * @return possible object is
     * {@link InspectEnrolment }
     */
    public InspectEnrolment getEnrolment() {
        return enrolment;
    }

    /**
     * Sets the value of the enrolment property.
     *
     * @param value allowed object is
     *              {@link InspectEnrolment }
     */
    public void setEnrolment(InspectEnrolment value) {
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
