package com.eltenix.afis.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for responseList complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="responseList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}response" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="batchId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "responseList", propOrder = {"response"})
public class InspectResponseList {

    // Holds one or more responses. With no root annotation, the list is written as the element
    // "responses" only through ObjectFactory.createResponses.
    @XmlElement(required = true)
    protected List<InspectResponse> response;
    // Required only in the schema; without validation a missing batchId unmarshals as null.
    @XmlAttribute(name = "batchId", required = true)
    protected String batchId;

    /**
     * Gets the value of the response property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the response property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResponse().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InspectResponse }
     *
     *
     */
    public List<InspectResponse> getResponse() {
        // Created lazily, so getResponse never returns null and entries can be added directly.
        if (response == null) {
            response = new ArrayList<InspectResponse>();
        }
        return this.response;
    }

    /**
     * Gets the value of the batchId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBatchId() {
        return batchId;
    }

    /**
     * Sets the value of the batchId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBatchId(String value) {
        this.batchId = value;
    }

}
