package com.eltenix.afis.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for requestReference complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="requestReference">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}subject"/>
 *       &lt;/sequence>
 *       &lt;attribute name="requestId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="operation" use="required" type="{}operationType" />
 *       &lt;attribute name="enquireContent" type="{}enquireContentType" />
 *       &lt;attribute name="lim" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="matchMode" type="{}matchModeType" />
 *       &lt;attribute name="extendedSearch" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "requestReference", propOrder = {"subject"})
public class InspectRequestReference {

    // Carries the same attributes as InspectRequest, but holds an InspectSubjectReference and has
    // no gallery. InspectResponse uses this type for its request element. propOrder names only
    // subject, so any new element field must be added there as well.
    @XmlElement(required = true)
    protected InspectSubjectReference subject;
    @XmlAttribute(name = "requestId", required = true)
    protected String requestId;
    // requestId and operation are required only in the schema. Without validation, a missing
    // attribute unmarshals as null.
    @XmlAttribute(name = "operation", required = true)
    protected InspectOperationType operation;
    @XmlAttribute(name = "enquireContent")
    protected InspectEnquireContentType enquireContent;
    // Boolean wrappers keep an absent attribute as null, separate from false. This applies to both
    // lim and extendedSearch.
    @XmlAttribute(name = "lim")
    protected Boolean lim;
    // Optional; null when the attribute is absent, the same as enquireContent above.
    @XmlAttribute(name = "matchMode")
    protected InspectMatchModeType matchMode;
    @XmlAttribute(name = "extendedSearch")
    protected Boolean extendedSearch;

    /**
     * Gets the value of the subject property.
     *
     * @return possible object is
     * {@link InspectSubjectReference }
     */
    public InspectSubjectReference getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     *
     * @param value allowed object is
     *              {@link InspectSubjectReference }
     */
    public void setSubject(InspectSubjectReference value) {
        this.subject = value;
    }

    /**
     * Gets the value of the requestId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Sets the value of the requestId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRequestId(String value) {
        this.requestId = value;
    }

    /**
     * Gets the value of the operation property.
     *
     * @return possible object is
     * {@link InspectOperationType }
     */
    public InspectOperationType getOperation() {
        return operation;
    }

    /**
     * Sets the value of the operation property.
     *
     * @param value allowed object is
     *              {@link InspectOperationType }
     */
    public void setOperation(InspectOperationType value) {
        this.operation = value;
    }

    /**
     * Gets the value of the enquireContent property.
     *
     * @return possible object is
     * {@link InspectEnquireContentType }
     */
    public InspectEnquireContentType getEnquireContent() {
        return enquireContent;
    }

    /**
     * Sets the value of the enquireContent property.
     *
     * @param value allowed object is
     *              {@link InspectEnquireContentType }
     */
    public void setEnquireContent(InspectEnquireContentType value) {
        this.enquireContent = value;
    }

    /**
     * Gets the value of the lim property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isLim() {
        return lim;
    }

    /**
     * Sets the value of the lim property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setLim(Boolean value) {
        this.lim = value;
    }

    /**
     * Gets the value of the matchMode property.
     *
     * @return possible object is
     * {@link InspectMatchModeType }
     */
    public InspectMatchModeType getMatchMode() {
        return matchMode;
    }

    /**
     * Sets the value of the matchMode property.
     *
     * @param value allowed object is
     *              {@link InspectMatchModeType }
     */
    public void setMatchMode(InspectMatchModeType value) {
        this.matchMode = value;
    }

    /**
     * Gets the value of the extendedSearch property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isExtendedSearch() {
        return extendedSearch;
    }

    /**
     * Sets the value of the extendedSearch property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setExtendedSearch(Boolean value) {
        this.extendedSearch = value;
    }

}
