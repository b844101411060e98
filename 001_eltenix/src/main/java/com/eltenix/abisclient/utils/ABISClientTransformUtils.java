/*
 * Turns a subject enrollment reference into a finger-modality InspectRequest for the AFIS JAXB
 * model. The request gets the operation, the reference's request ID, a subject with its biographic
 * ID, and LIM settings from the two flags. One enrolment with ID "1" collects, through an
 * InspectEnrolmentWrapper, one image per finger scan and templates from each finger's consolidated
 * reference. A face portrait is attached when the reference has one.
 */
package com.eltenix.abisclient.utils;

import com.eltenix.abisclient.ImageBlob;
import com.eltenix.abisclient.ReferenceDataItem;
import com.eltenix.abisclient.transport.FingerEnrollmentReference;
import com.eltenix.abisclient.transport.StructuredTemplate;
import com.eltenix.abisclient.transport.SubjectEnrollmentReference;
import com.eltenix.afis.jaxb.InspectEnrolment;
import com.eltenix.afis.jaxb.InspectImage;
import com.eltenix.afis.jaxb.InspectModalityType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.afis.jaxb.InspectTemplate;
import com.eltenix.afis.jaxb.utils.InspectEnrolmentWrapper;
import com.eltenix.afis.jaxb.utils.InspectJAXBUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ABISClientTransformUtils {

	static Logger logger= LoggerFactory.getLogger(ABISClientTransformUtils.class);
	public static InspectRequest asInspectRequest(
			SubjectEnrollmentReference reference, 
			InspectOperationType operation,
			boolean useLim,
			boolean useV6) {
		InspectRequest request= new InspectRequest();
		request.setOperation(operation);
		String biographicId= reference.getSubjectID();
		String requestId= reference.getRequestID();
		request.setRequestId(requestId);
		InspectSubject subject= new InspectSubject();
		request.setSubject(subject);
		InspectJAXBUtils.setLIM(request,useLim,useV6);
		subject.setBiographicId(biographicId);
		InspectEnrolment enrolment= InspectJAXBUtils.createInspectEnrolment();
		enrolment.setEnrolmentId("1");
		InspectModalityType modality= InspectModalityType.FINGER;
		InspectEnrolmentWrapper wrapper= new InspectEnrolmentWrapper(modality,false);
			
			// Scan numbers run across the whole subject rather than per finger: a first finger
			// with two images takes scans 1 and 2, and the next finger's first image takes 3.
			int scanNumber= 0;
			for (int finger: reference.getFingersPresent()) {
                logger.debug("Setting for finger {}",finger);
				List<FingerEnrollmentReference> fingerRefs= reference.getReferencesForFinger(finger);
				for (FingerEnrollmentReference fingerRef: fingerRefs) {
					byte [] imageData= fingerRef.getImageEncoding();
					String format= fingerRef.getImageFormat();
					scanNumber++;
					InspectImage inspectImage= InspectJAXBUtils.asInspectImage(imageData,format,500,scanNumber);
					wrapper.addInspectImage(inspectImage, finger);
				}
				ReferenceDataItem cRef= reference.getConsolidatedReference(finger);
				if (cRef != null) {
					// The template's scan count is the number of images held for this finger, even
					// when that is zero.
					int nScans= fingerRefs.size();
                    StructuredTemplate structTemplate= new StructuredTemplate(cRef.getReferenceData());
                    // A consolidated reference can carry templates for several algorithms; each
                    // raw encoding becomes its own InspectTemplate under the mapped algorithm ID.
                    for (String algorithm: structTemplate.getAlgorithms()) {
                        String algorithmId= InspectJAXBUtils.asInspectAlgorithmID(algorithm);
                        byte [] encoding= structTemplate.getRawEncoding(algorithm);
                        InspectTemplate inspectTemplate= InspectJAXBUtils.asInspectTemplate(algorithmId,encoding,nScans);			
                        String scanValue= InspectJAXBUtils.asScanValue(nScans, algorithmId);
                        // The scans value from asScanValue replaces whatever the built template
                        // carries, and a null template is skipped.
                        if (inspectTemplate != null && !scanValue.equals(inspectTemplate.getScans())) {
                            inspectTemplate.setScans(scanValue);
                        }
                        if (inspectTemplate != null) {
                            wrapper.addInspectTemplate(inspectTemplate, finger);
                        }
                    }
				}
			}
			logger.debug("Adding references");
			// Wrapper references are copied into the enrolment only after all fingers have been
			// processed.
			enrolment.getReferences().getReference().addAll(wrapper.getEnrolmentReferences());
		subject.setEnrolment(enrolment);
		ImageBlob blob= reference.getFacePortrait();
		if (blob != null) {
			InspectJAXBUtils.addPortrait(enrolment,blob.getImageEncoding(),blob.getImageFormat());			
		}
		return request;
	}
}
