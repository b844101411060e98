package com.eltenix.afis.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the com.eltenix.afis.jaxb package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Request_QNAME = new QName("", "request");
    private final static QName _Requests_QNAME = new QName("", "requests");
    private final static QName _Response_QNAME = new QName("", "response");
    private final static QName _Responses_QNAME = new QName("", "responses");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.eltenix.afis.jaxb
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link InspectReferenceReferenceType }
     *
     */
    public InspectReferenceReferenceType createInspectReferenceReferenceType() {
        // Each create method returns a fresh instance with every field unset. List properties stay
        // null until their getters are first called.
        return new InspectReferenceReferenceType();
    }

    /**
     * Create an instance of {@link InspectEnrolment }
     *
     */
    public InspectEnrolment createInspectEnrolment() {
        return new InspectEnrolment();
    }

    /**
     * Create an instance of {@link InspectMatch }
     *
     */
    public InspectMatch createInspectMatch() {
        return new InspectMatch();
    }

    /**
     * Create an instance of {@link InspectReference }
     *
     */
    public InspectReference createInspectReference() {
        return new InspectReference();
    }

    /**
     * Create an instance of {@link InspectEnrolmentReferenceType }
     *
     */
    public InspectEnrolmentReferenceType createInspectEnrolmentReferenceType() {
        return new InspectEnrolmentReferenceType();
    }

    /**
     * Create an instance of {@link InspectResponse }
     *
     */
    public InspectResponse createInspectResponse() {
        return new InspectResponse();
    }

    /**
     * Create an instance of {@link InspectRequest }
     *
     */
    public InspectRequest createInspectRequest() {
        return new InspectRequest();
    }

    /**
     * Create an instance of {@link InspectRequestList }
     *
     */
    public InspectRequestList createInspectRequestList() {
        return new InspectRequestList();
    }

    /**
     * Create an instance of {@link InspectResponseList }
     *
     */
    public InspectResponseList createInspectResponseList() {
        return new InspectResponseList();
    }

    /**
     * Create an instance of {@link InspectTemplate }
     *
     */
    public InspectTemplate createInspectTemplate() {
        return new InspectTemplate();
    }

    /**
     * Create an instance of {@link InspectSubject }
     *
     */
    public InspectSubject createInspectSubject() {
        return new InspectSubject();
    }

    /**
     * Create an instance of {@link InspectRequestReference }
     *
     */
    public InspectRequestReference createInspectRequestReference() {
        return new InspectRequestReference();
    }

    /**
     * Create an instance of {@link InspectInstanceScore }
     *
     */
    public InspectInstanceScore createInspectInstanceScore() {
        return new InspectInstanceScore();
    }

    /**
     * Create an instance of {@link InspectPortraitImage }
     *
     */
    public InspectPortraitImage createInspectPortraitImage() {
        return new InspectPortraitImage();
    }

    /**
     * Create an instance of {@link InspectImage }
     *
     */
    public InspectImage createInspectImage() {
        return new InspectImage();
    }

    /**
     * Create an instance of {@link InspectGallerySubject }
     *
     */
    public InspectGallerySubject createInspectGallerySubject() {
        return new InspectGallerySubject();
    }

    /**
     * Create an instance of {@link InspectSubjectReference }
     *
     */
    public InspectSubjectReference createInspectSubjectReference() {
        return new InspectSubjectReference();
    }

    /**
     * Create an instance of {@link InspectReferenceReferenceType.Templates }
     *
     */
    public InspectReferenceReferenceType.Templates createInspectReferenceReferenceTypeTemplates() {
        return new InspectReferenceReferenceType.Templates();
    }

    /**
     * Create an instance of {@link InspectEnrolment.References }
     *
     */
    public InspectEnrolment.References createInspectEnrolmentReferences() {
        return new InspectEnrolment.References();
    }

    /**
     * Create an instance of {@link InspectMatch.InstanceScores }
     *
     */
    public InspectMatch.InstanceScores createInspectMatchInstanceScores() {
        return new InspectMatch.InstanceScores();
    }

    /**
     * Create an instance of {@link InspectReference.Images }
     *
     */
    public InspectReference.Images createInspectReferenceImages() {
        return new InspectReference.Images();
    }

    /**
     * Create an instance of {@link InspectReference.Templates }
     *
     */
    public InspectReference.Templates createInspectReferenceTemplates() {
        return new InspectReference.Templates();
    }

    /**
     * Create an instance of {@link InspectEnrolmentReferenceType.References }
     *
     */
    public InspectEnrolmentReferenceType.References createInspectEnrolmentReferenceTypeReferences() {
        return new InspectEnrolmentReferenceType.References();
    }

    /**
     * Create an instance of {@link InspectResponse.Matches }
     *
     */
    public InspectResponse.Matches createInspectResponseMatches() {
        return new InspectResponse.Matches();
    }

    /**
     * Create an instance of {@link InspectRequest.Gallery }
     *
     */
    public InspectRequest.Gallery createInspectRequestGallery() {
        return new InspectRequest.Gallery();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InspectRequest }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "request")
    public JAXBElement<InspectRequest> createRequest(InspectRequest value) {
        // Wraps the value under the global "request" element; the null scope marks a top-level
        // declaration rather than one local to another class.
        return new JAXBElement<InspectRequest>(_Request_QNAME, InspectRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InspectRequestList }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "requests")
    public JAXBElement<InspectRequestList> createRequests(InspectRequestList value) {
        // InspectRequestList has no @XmlRootElement, so marshalling it as a document needs this
        // wrapper to supply the "requests" element name.
        return new JAXBElement<InspectRequestList>(_Requests_QNAME, InspectRequestList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InspectResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "response")
    public JAXBElement<InspectResponse> createResponse(InspectResponse value) {
        // InspectResponse already carries the root name "response", so this wrapper gives the same
        // element as marshalling the object directly.
        return new JAXBElement<InspectResponse>(_Response_QNAME, InspectResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InspectResponseList }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "responses")
    public JAXBElement<InspectResponseList> createResponses(InspectResponseList value) {
        // InspectResponseList has no root annotation either, so this wrapper supplies its
        // "responses" element name.
        return new JAXBElement<InspectResponseList>(_Responses_QNAME, InspectResponseList.class, null, value);
    }

}
