/*
 * Turns ABIS inspect responses, failed REST calls and subject references into typed ABISResponse
 * objects, and pulls image data out of enrolment records. Each createErrorResponse overload first
 * calls asResponse to pick the response subclass from the operation, then fills in the biographic
 * ID, the operation and the status. The status comes either from the HTTP transport or from a
 * "Error:<code>" prefix in the result details. Where only a subject or XML text is at hand, it is
 * turned into an InspectRequest first, so the biographic ID can be read the same way.
 */
package com.eltenix.abisclient.service;

import com.eltenix.abisclient.ABISClientException;
import com.eltenix.abisclient.Enums;
import com.eltenix.abisclient.ImageData;
import com.eltenix.abisclient.service.entity.RequestEntityUtils;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.afis.jaxb.InspectEnrolment;
import com.eltenix.afis.jaxb.InspectImage;
import com.eltenix.afis.jaxb.InspectReference;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectRequestReference;
import com.eltenix.afis.jaxb.InspectResponse;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.platform.configuration.ROCTableSet;
import com.eltenix.platform.rest.RestMarshalledResponse;
import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.JAXBMarshallUtils;
import com.eltenix.platform.utils.StringUtils;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestServiceUtils extends CoreRestServiceUtils {
	static Logger logger = LoggerFactory.getLogger(RestServiceUtils.class);
	ROCTableSet rocTableSet;

	/**
	 * Maps HTTP status codes to error keys; the static block below fills it with six entries, and
	 * isCommonRestError checks only for their presence.
	 */
	public static Map<Integer, String> restErrorMap = CollectionUtils.newMap();
	static {
		restErrorMap.put(HttpURLConnection.HTTP_BAD_REQUEST, "RestBadRequest");
		restErrorMap.put(HttpURLConnection.HTTP_UNAUTHORIZED, "RestUnauthorizedRequest");
		restErrorMap.put(HttpURLConnection.HTTP_FORBIDDEN, "RestForbiddenRequest");
		restErrorMap.put(HttpURLConnection.HTTP_NOT_FOUND, "RestNotFoundRequest");

		restErrorMap.put(HttpURLConnection.HTTP_INTERNAL_ERROR, "RestInternalServiceError");
		restErrorMap.put(HttpURLConnection.HTTP_UNAVAILABLE, "RestServiceUnavailable");
	}

	/**
	 * True only for 400, 401, 403, 404, 500 and 503; for example 409 or 502 returns false.
	 */
	public static boolean isCommonRestError(int statusCode) {
		return restErrorMap.containsKey(statusCode);
	}

	public void setRocTableSet(ROCTableSet rocTableSet) {
		this.rocTableSet = rocTableSet;
	}

	/**
	 * Keys each reference's first image by its instance ID, for example finger 2 gives image 0 of
	 * that reference. References with no images are skipped, and a repeated instance ID replaces
	 * the earlier entry.
	 */
	static protected Map<Integer, ImageData> extractImageMap(InspectEnrolment enrolment) {
		Map<Integer, ImageData> iMap = CollectionUtils.newMap();
		for (InspectReference ref : enrolment.getReferences().getReference()) {
			InspectReference.Images im = ref.getImages();
			int finger = ref.getInstanceId();
			if (im.getImage().size() > 0) {
				InspectImage image = im.getImage().get(0);
				ImageData idata = asImageData(image);
				iMap.put(finger, idata);
			}
		}
		return iMap;
	}

	public static ImageData asImageData(InspectImage image) {
		int resolution = image.getResolution();
		// The image format enum's text is lowercased before being stored in ImageData.
		String format = image.getFormat().toString().toLowerCase();
		byte[] encoding = image.getValue();

		return new ImageData(encoding, format, resolution);
	}

	public static ABISResponse createErrorResponse(String subjectId, InspectResponse inspectResponse,
			ABISOperation operation) {
		ABISResponse result = asResponse(operation);
		String biographicId = getBiographicID(inspectResponse);
		result.setBiographicID(biographicId);
		result.setOperation(operation);
		// -1 stays the status unless assignResultDetails finds a numeric code in the result
		// details.
		result.setStatusCode(-1);
		result.setOperationResult(inspectResponse.getOperationResult().toString());
		assignResultDetails(result, inspectResponse.getResultDetails());

		return result;
	}

	public static ABISResponse createErrorResponse(InspectRequest request,
			RestMarshalledResponse<InspectResponse> restResponse, ABISOperation operation) {
		ABISResponse result = asResponse(operation);
		// the request may be null when its XML could not be unmarshalled
		if (request != null && request.getSubject() != null) {
			result.setBiographicID(request.getSubject().getBiographicId());
		}
		result.setOperation(operation);
		// Status code and message come from the transport response, not from any ABIS result
		// details.
		result.setStatusCode(restResponse.getStatusCode());
		result.setErrorMessage(restResponse.getErrorMessage());

		return result;
	}

	public static ABISResponse createErrorResponse(SubjectEnrollmentReference subject, InspectResponse inspectResponse,
			ABISOperation operation) {
		ABISResponse result = asResponse(operation);
		String biographicId = getBiographicID(inspectResponse);
		result.setBiographicID(biographicId);
		result.setOperation(operation);
		result.setStatusCode(-1);
		result.setOperationResult(inspectResponse.getOperationResult().toString());
		assignResultDetails(result, inspectResponse.getResultDetails());
		return result;
	}

	/**
	 * Null details leave the response untouched. Otherwise the raw text becomes the error message,
	 * and a numeric second token after a case-insensitive "Error" replaces the status. For
	 * example, "ERROR:404:missing" gives 404, while "Warning:7" keeps -1.
	 */
	private static void assignResultDetails(ABISResponse result, String resultDetails) {
		if (StringUtils.isNullString(resultDetails))
			return;
		List<String> tokens = Commons.getTokens(resultDetails, ":");

		result.setErrorMessage(resultDetails); // always set this for the raw detail
		if (tokens.size() > 1 && tokens.get(0).compareToIgnoreCase("Error") == 0) {
			if (StringUtils.isNumericLong(tokens.get(1))) {
				result.setStatusCode(Integer.valueOf(tokens.get(1)));
			}
		}
	}

	/**
	 * Prefers the subject in the response and falls back to the subject echoed in its request
	 * reference; returns null if neither is present.
	 */
	private static String getBiographicID(InspectResponse inspectResponse) {
		String result = null;
		InspectSubject subject = inspectResponse.getSubject();
		InspectRequestReference requestRef = inspectResponse.getRequest();
		if (subject != null) {
			result = subject.getBiographicId();
		} else if (requestRef != null && requestRef.getSubject() != null) {
			result = requestRef.getSubject().getBiographicId();
		}
		return result;
	}

	/**
	 * Insert and Query both map to MatchEngineResponse; a null or unlisted operation yields an
	 * ABISErrorResponse.
	 */
	private static ABISResponse asResponse(ABISOperation operation) {
		ABISResponse result;
		if (operation == null) {
			return new ABISErrorResponse();
		}
		switch (operation) {
		case Insert:
		case Query:
			result = new MatchEngineResponse();
			break;

		case Update:
			result = new UpdateResponse();
			break;
		case Verify:
			result = new VerifyResponse();
			break;
		case Enquire:
			result = new ImageRequestResponse();
			break;
		default:
			result = new ABISErrorResponse();
			break;
		}
		return result;
	}

	public static ABISResponse createErrorResponse(SubjectEnrollmentReference subject,
			RestMarshalledResponse<InspectResponse> restResponse, ABISOperation operation) {
		// Round-trips the subject through ABIS4 XML to get a request object to read the biographic
		// ID from; a conversion failure raises ABISClientException.
		InspectRequest request = asInspectRequest(subject, operation);
		return createErrorResponse(request, restResponse, operation);
	}

	public static ABISResponse createErrorResponse(String xmlRequest,
			RestMarshalledResponse<InspectResponse> restResponse, ABISOperation operation) {
		InspectRequest request;
		try {
			request = JAXBMarshallUtils.unmarshallXML2(InspectRequest.class, xmlRequest);
		} catch (JAXBException e) {
			// A null request still produces an error response, just without a biographic ID.
			request = null;
			logger.error("JAXB unmarshall failure on request XML", e);
		}
		return createErrorResponse(request, restResponse, operation);
	}

	public static InspectRequest asInspectRequest(SubjectEnrollmentReference subject, ABISOperation operation) {
		String xmlContent = subject.toXml(Enums.GKXmlSchema.ABIS4, operation);
		try {
			InspectRequest result = JAXBMarshallUtils.unmarshallXML2(InspectRequest.class, xmlContent);
			return result;
		} catch (JAXBException e) {
			throw new ABISClientException("Unble to convert subject to request object", e);
		}
	}

	public static SubjectEnrollmentReference asSubjectEnrollmentReference(ImageRequestResponse response) {
		if (response.getImageWrapper() == null)
			return null;
		// Returns null when the response carries no image wrapper, so callers must handle a
		// missing subject.
		return RequestEntityUtils.asSubjectEnrollmentReference(response.getBiographicID(), response.getImageWrapper());
	}

	/**
	 * Builds the response returned for a request submitted asynchronously.
	 */
	public static MatchEngineResponse asMatchEngineAsynchronousResponse(SubjectEnrollmentReference subject,
			ABISOperation operation, String requestId, int statusCode) {
		MatchEngineResponse result = new MatchEngineResponse();
		result.setOperation(operation);
		// The subject ID fills the biographic ID; no match results are set, only the request ID
		// and status.
		result.setBiographicID(subject.getSubjectID());
		result.setRequestID(requestId);
		result.setStatusCode(statusCode);
		return result;
	}

}
