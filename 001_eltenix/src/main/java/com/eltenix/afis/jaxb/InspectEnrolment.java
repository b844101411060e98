package com.eltenix.afis.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for enrolment complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="enrolment">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}portraitImage" minOccurs="0"/>
 *         &lt;element name="references">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="reference" maxOccurs="unbounded">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="images" minOccurs="0">
 *                               &lt;complexType>
 *                                 &lt;complexContent>
 *                                   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                                     &lt;sequence>
 *                                       &lt;element ref="{}image" maxOccurs="unbounded"/>
 *                                     &lt;/sequence>
 *                                   &lt;/restriction>
 *                                 &lt;/complexContent>
 *                               &lt;/complexType>
 *                             &lt;/element>
 *                             &lt;element name="templates" minOccurs="0">
 *                               &lt;complexType>
 *                                 &lt;complexContent>
 *                                   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                                     &lt;sequence>
 *                                       &lt;element ref="{}template" maxOccurs="unbounded"/>
 *                                     &lt;/sequence>
 *                                   &lt;/restriction>
 *                                 &lt;/complexContent>
 *                               &lt;/complexType>
 *                             &lt;/element>
 *                           &lt;/sequence>
 *                           &lt;attribute name="instanceId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *                           &lt;attribute name="modality" use="required" type="{}modalityType" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="enrolmentId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enrolment", propOrder = { "portrait", "references" })
@XmlRootElement(name = "enrolment")
public class InspectEnrolment {

    // With field access and no element name given, JAXB takes the field name, so this child is
    // read and written as "portrait". Renaming the field changes the XML. It is optional: null is
    // omitted on output and stays null when the element is absent.
    @XmlElement(required = false)
    protected InspectPortraitImage portrait;
    // Unannotated, but field access still maps it as a child element named "references". propOrder
    // must list every mapped element field, so adding or renaming one means updating propOrder
    // too, or building the JAXB context fails.
    protected References references;
    // The field can still be null: required describes the schema, and a document missing the
    // attribute leaves this null unless the unmarshaller validates against a schema.
    @XmlAttribute(name = "enrolmentId", required = true)
    protected String enrolmentId;

    /**
     * Gets the value of the portrait property.
     * 
     * @return possible object is {@link InspectPortraitImage }
     * 
     */
    public InspectPortraitImage getPortrait() {
        return portrait;
    }

    /**
     * Sets the value of the portrait property.
     * 
     * @param value
     *            allowed object is {@link InspectPortraitImage }
     * 
     */
    public void setPortrait(InspectPortraitImage value) {
        this.portrait = value;
    }

    /**
     * Gets the value of the references property.
     * 
     * @return possible object is {@link References }
     * 
     */
    public References getReferences() {
        // Null when the document had no references element, so check it before calling
        // getReference.
        return references;
    }

    /**
     * Sets the value of the references property.
     * 
     * @param value
     *            allowed object is {@link References }
     * 
     */
    public void setReferences(References value) {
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
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="reference" maxOccurs="unbounded">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="images" minOccurs="0">
     *                     &lt;complexType>
     *                       &lt;complexContent>
     *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                           &lt;sequence>
     *                             &lt;element ref="{}image" maxOccurs="unbounded"/>
     *                           &lt;/sequence>
     *                         &lt;/restriction>
     *                       &lt;/complexContent>
     *                     &lt;/complexType>
     *                   &lt;/element>
     *                   &lt;element name="templates" minOccurs="0">
     *                     &lt;complexType>
     *                       &lt;complexContent>
     *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                           &lt;sequence>
     *                             &lt;element ref="{}template" maxOccurs="unbounded"/>
     *                           &lt;/sequence>
     *                         &lt;/restriction>
     *                       &lt;/complexContent>
     *                     &lt;/complexType>
     *                   &lt;/element>
     *                 &lt;/sequence>
     *                 &lt;attribute name="instanceId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
     *                 &lt;attribute name="modality" use="required" type="{}modalityType" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "reference" })
    public static class References {

        // Holds one entry per reference element, in document order. An empty list still writes an
        // empty references wrapper whenever the wrapper object is set.
        @XmlElement(required = true)
        protected List<InspectReference> reference;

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
         * {@link InspectReference }
         * 
         * 
         */
        public List<InspectReference> getReference() {
            // Created on first use, so this getter never returns null. Unmarshalling fills this
            // same field. With no setter, callers add through the returned list.
            if (reference == null) {
                reference = new ArrayList<InspectReference>();
            }
            return this.reference;
        }

    }

}
