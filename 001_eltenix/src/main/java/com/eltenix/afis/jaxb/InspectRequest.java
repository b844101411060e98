package com.eltenix.afis.jaxb;

import com.eltenix.abis.commons.ImageDifferenceMap;
import com.eltenix.abis.commons.RequestImageMap;
import com.eltenix.afis.jaxb.utils.InspectJAXBUtils;
import com.eltenix.platform.utils.Commons;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for request complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="request">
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
@XmlType(name = "request", propOrder = {"subject", "gallery"})
@XmlRootElement(name = "request")
public class InspectRequest {

    // With FIELD access JAXB reads and writes these fields directly, so the accessors below are
    // never called while marshalling or unmarshalling. propOrder writes subject before gallery,
    // and any new element field must be added to propOrder too.
    @XmlElement(required = true)
    protected InspectSubject subject;
    // Not annotated, yet still bound as the optional element "gallery" through FIELD access. A
    // null value leaves the element out of the output.
    protected Gallery gallery;
    // required only shapes the schema derived from this class. Unmarshalling without schema
    // validation leaves this null when the attribute is missing, and the same holds for operation.
    @XmlAttribute(name = "requestId", required = true)
    protected String requestId;
    @XmlAttribute(name = "operation", required = true)
    protected InspectOperationType operation;
    @XmlAttribute(name = "enquireContent")
    protected InspectEnquireContentType enquireContent;
    // Boolean wrappers keep an absent attribute as null, separate from an explicit false.
    // extendedSearch below behaves the same way.
    @XmlAttribute(name = "lim")
    protected Boolean lim;
    @XmlAttribute(name = "matchMode")
    protected InspectMatchModeType matchMode;
    @XmlAttribute(name = "extendedSearch")
    protected Boolean extendedSearch;

    /**
     * Gets the value of the subject property.
     *
     * @return possible object is
     * {@link InspectSubject }
     */
    public InspectSubject getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     *
     * @param value allowed object is
     *              {@link InspectSubject }
     */
    public void setSubject(InspectSubject value) {
        this.subject = value;
    }

    /**
     * @return the value of the gallery property.
     */
    public Gallery getGallery() {
        return gallery;
    }

    /**
     * Sets the value of the gallery property.
     *
     * @param value allowed object is
     *              {@link Gallery }
     */
    public void setGallery(Gallery value) {
        this.gallery = value;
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

    /**
     * <p>Java class for anonymous complex type.
     * <p>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}subject" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"subject"})
    public static class Gallery {

        @XmlElement(required = true)
        protected List<InspectGallerySubject> subject;

        /**
         * Gets the value of the subject property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the subject property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSubject().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link InspectGallerySubject }
         *
         *
         */
        public List<InspectGallerySubject> getSubject() {
            // Created on first access, so this getter never returns null and callers can add
            // entries directly. An empty list marshals no subject children.
            if (subject == null) {
                subject = new ArrayList<InspectGallerySubject>();
            }
            return this.subject;
        }

    }

    // Two requests are equal when their image maps show no differences
    @Override
    public boolean equals(Object obj) {
        // A null result from the cast is treated as a non-request, so the method returns false.
        InspectRequest that = Commons.dynamicCast(obj,
                InspectRequest.class);
        if (that == null) {
            return false;
        } else {
            // false selects the full comparison rather than the update comparison.
            return isRequestEqual(this, that, false);
        }
    }

    // Equality depends only on the image maps built from each request, not on a field-by-field
    // comparison. When flgUpdate is true the update result decides; otherwise the full equality
    // result does.
    public static boolean isRequestEqual(InspectRequest request1, InspectRequest request2,
                                         boolean flgUpdate) {
        RequestImageMap map1 = InspectJAXBUtils.asRequestImageMap(request1);
        RequestImageMap map2 = InspectJAXBUtils.asRequestImageMap(request2);

        // map1 comes from the first request and map2 from the second; keep that argument order.
        ImageDifferenceMap imageMap = RequestImageMap.compareDifferences(map1, map2);
        return flgUpdate ? imageMap.isUpdateEqual() : imageMap.isEqual();
    }

}
