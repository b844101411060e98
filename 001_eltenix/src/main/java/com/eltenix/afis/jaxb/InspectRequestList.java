package com.eltenix.afis.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for requestList complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="requestList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}request" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="batchId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "requestList", propOrder = {"request"})
public class InspectRequestList {

    // Holds one or more requests. The class has no root annotation, so it is written as the
    // element "requests" only through ObjectFactory.createRequests.
    @XmlElement(required = true)
    protected List<InspectRequest> request;
    // Required only in the schema; without validation a missing batchId unmarshals as null.
    @XmlAttribute(name = "batchId", required = true)
    protected String batchId;

    /**
     * Gets the value of the request property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the request property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRequest().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InspectRequest }
     *
     *
     */
    public List<InspectRequest> getRequest() {
        // Created lazily, so getRequest never returns null and entries can be added to it
        // directly.
        if (request == null) {
            request = new ArrayList<InspectRequest>();
        }
        return this.request;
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
