package com.eltenix.afis.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for response complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="response">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="timestamp" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element ref="{}request"/>
 *         &lt;element name="operationResult" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="resultDetails" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="matches">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}match" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response", propOrder = {"timestamp", "request", "operationResult",
        "resultDetails", "subject", "matches"})
@XmlRootElement(name = "response")
public class InspectResponse {

    // Primitive long, so it is always written, as 0 when never set. Every element field must
    // appear in propOrder, or JAXB rejects the class when building its context.
    protected long timestamp;
    // Holds the reference form of the request, InspectRequestReference, not InspectRequest itself.
    protected InspectRequestReference request;
    // The enum is described as a plain xs:string in the schema.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected InspectOperationResultType operationResult;
    // resultDetails and matches are unannotated elements; a null value omits the element entirely.
    protected String resultDetails;
    protected InspectResponse.Matches matches;

    // Bound as the attribute "context", a name taken from the field. The accessors, however, are
    // named getNotificationContext and setNotificationContext.
    @XmlAttribute(required = false)
    protected String context;

    // Declared after the other elements, but propOrder places it after resultDetails and before
    // matches when written.
    @XmlElement(required = false)
    protected InspectSubject subject;

    // Optional attribute; null leaves it out of the output and is distinct from false.
    @XmlAttribute(required = false)
    protected Boolean farScoreMode;

    /**
     * Gets the value of the timestamp property.
     *
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     *
     */
    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    /**
     * Gets the value of the request property.
     *
     * @return possible object is
     * {@link InspectRequestReference }
     */
    public InspectRequestReference getRequest() {
        return request;
    }

    /**
     * Sets the value of the request property.
     *
     * @param value allowed object is
     *              {@link InspectRequestReference }
     */
    public void setRequest(InspectRequestReference value) {
        this.request = value;
    }

    /**
     * Gets the value of the operationResult property.
     *
     * @return possible object is
     * {@link InspectOperationResultType }
     */
    public InspectOperationResultType getOperationResult() {
        return operationResult;
    }

    /**
     * Sets the value of the operationResult property.
     *
     * @param value allowed object is
     *              {@link InspectOperationResultType }
     */
    public void setOperationResult(InspectOperationResultType value) {
        this.operationResult = value;
    }

    /**
     * Gets the value of the resultDetails property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getResultDetails() {
        return resultDetails;
    }

    /**
     * Sets the value of the resultDetails property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setResultDetails(String value) {
        this.resultDetails = value;
    }

    /**
     * Gets the value of the matches property.
     *
     * @return possible object is
     * {@link InspectResponse.Matches }
     */
    public InspectResponse.Matches getMatches() {
        return matches;
    }

    /**
     * Sets the value of the matches property.
     *
     * @param value allowed object is
     *              {@link InspectResponse.Matches }
     */
    public void setMatches(InspectResponse.Matches value) {
        this.matches = value;
    }

    public String getNotificationContext() {
        return context;
    }

    /**
     * @param context the context to set
     */
    public void setNotificationContext(String context) {
        this.context = context;
    }

    public Boolean getFarScoreMode() {
        return farScoreMode;
    }

    public void setFarScoreMode(Boolean farScoreMode) {
        this.farScoreMode = farScoreMode;
    }

    public InspectSubject getSubject() {
        return subject;
    }

    public void setSubject(InspectSubject subject) {
        this.subject = subject;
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
     *         &lt;element ref="{}match" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"match"})
    public static class Matches {

        @XmlElement(required = true)
        protected List<InspectMatch> match;

        /**
         * Gets the value of the match property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the match property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMatch().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link InspectMatch }
         *
         *
         */
        public List<InspectMatch> getMatch() {
            // Created on first access, so getMatch never returns null. An empty list writes no
            // match children inside matches.
            if (match == null) {
                match = new ArrayList<InspectMatch>();
            }
            return this.match;
        }

    }

}
