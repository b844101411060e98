package com.eltenix.afis.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for enrolmentReferenceType.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enrolmentReferenceType", propOrder = { "references" })
public class InspectEnrolmentReferenceType {

    // Mapped by field access as child element "references"; null is omitted on output. Its entries
    // carry templates only, whereas InspectEnrolment's references also allow images.
    protected InspectEnrolmentReferenceType.References references;
    // Identifies the enrolment. A missing attribute leaves this null unless the unmarshaller
    // validates against a schema.
    @XmlAttribute(name = "enrolmentId", required = true)
    protected String enrolmentId;

    /**
     * Gets the value of the references property.
     * 
     * @return possible object is
     *         {@link InspectEnrolmentReferenceType.References }
     * 
     */
    public InspectEnrolmentReferenceType.References getReferences() {
        return references;
    }

    /**
     * Sets the value of the references property.
     * 
     * @param value
     *            allowed object is
     *            {@link InspectEnrolmentReferenceType.References }
     * 
     */
    public void setReferences(InspectEnrolmentReferenceType.References value) {
        this.references = value;
    }

    /**
     * Gets the value of the enrolmentId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEnrolmentId() {
        return enrolmentId;
    }

    /**
     * Sets the value of the enrolmentId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEnrolmentId(String value) {
        this.enrolmentId = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "reference" })
    public static class References {

        @XmlElement(required = true)
        protected List<InspectReferenceReferenceType> reference;

        /**
         * Gets the value of the reference property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the reference property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getReference().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link InspectReferenceReferenceType }
         * 
         * 
         */
        public List<InspectReferenceReferenceType> getReference() {
            // Never returns null. The list is created on first use and is the one marshalled, so
            // additions made through it are written out.
            if (reference == null) {
                reference = new ArrayList<InspectReferenceReferenceType>();
            }
            return this.reference;
        }

    }

}
