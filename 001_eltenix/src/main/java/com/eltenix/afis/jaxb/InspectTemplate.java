package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for template complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="template">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>base64Binary">
 *       &lt;attribute name="algorithmId" use="required" type="{}algorithmIdType" />
 *       &lt;attribute name="scans" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="quality" type="{http://www.w3.org/2001/XMLSchema}float" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "template", propOrder = {"value"})
public class InspectTemplate {

    // The bytes become the element's text content, base64-encoded on output and decoded on input.
    // A class with an @XmlValue property may hold only attributes besides it, so no element fields
    // can be added here.
    @XmlValue
    protected byte[] value;
    @XmlAttribute(name = "algorithmId", required = true)
    protected InspectAlgorithmIdType algorithmId;
    // Held as a String, so the scans text passes through without numeric conversion.
    @XmlAttribute(name = "scans", required = true)
    protected String scans;
    // Optional; null when the attribute is absent.
    @XmlAttribute(name = "quality")
    protected Float quality;

    /**
     * Gets the value of the template property.
     *
     * @return possible object is
     * byte[]
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Sets the value of the template property.
     *
     * @param value allowed object is byte[]
     */
    public void setValue(byte[] value) {
        this.value = value;
    }

    /**
     * Gets the value of the algorithmId property.
     *
     * @return possible object is
     * {@link InspectAlgorithmIdType }
     */
    public InspectAlgorithmIdType getAlgorithmId() {
        return algorithmId;
    }

    /**
     * Sets the value of the algorithmId property.
     *
     * @param value allowed object is
     *              {@link InspectAlgorithmIdType }
     */
    public void setAlgorithmId(InspectAlgorithmIdType value) {
        this.algorithmId = value;
    }

    /**
     * Gets the value of the scans property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getScans() {
        return scans;
    }

    /**
     * Sets the value of the scans property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setScans(String value) {
        this.scans = value;
    }

    /**
     * Gets the value of the quality property.
     *
     * @return possible object is
     * {@link Float }
     */
    public Float getQuality() {
        return quality;
    }

    /**
     * Sets the value of the quality property.
     *
     * @param value allowed object is
     *              {@link Float }
     */
    public void setQuality(Float value) {
        this.quality = value;
    }

}
