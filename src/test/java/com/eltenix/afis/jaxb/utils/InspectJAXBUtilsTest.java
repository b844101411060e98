package com.eltenix.afis.jaxb.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltenix.abis.commons.RequestImageMap;
import com.eltenix.afis.jaxb.InspectEnrolment;
import com.eltenix.afis.jaxb.InspectFormatType;
import com.eltenix.afis.jaxb.InspectImage;
import com.eltenix.afis.jaxb.InspectModalityType;
import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.afis.jaxb.InspectReference;
import com.eltenix.afis.jaxb.InspectRequest;
import com.eltenix.afis.jaxb.InspectSubject;
import com.eltenix.platform.utils.JAXBMarshallUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class InspectJAXBUtilsTest {

	static final byte[] THUMB = {1, 2, 3, 4};
	static final byte[] INDEX = {9, 8, 7};

	private static InspectRequest buildRequest(InspectEnrolmentWrapper wrapper) {
		InspectEnrolment enrolment = InspectJAXBUtils.createInspectEnrolment();
		enrolment.setEnrolmentId("0");
		enrolment.getReferences().getReference().addAll(wrapper.getEnrolmentReferences());
		InspectSubject subject = new InspectSubject();
		subject.setBiographicId("subject-1");
		subject.setEnrolment(enrolment);
		InspectRequest request = new InspectRequest();
		request.setRequestId("r1");
		request.setOperation(InspectOperationType.INSERT);
		request.setSubject(subject);
		return request;
	}

	@Test
	public void requestWithImagesMarshalsAndReadsBack() throws Exception {
		InspectEnrolmentWrapper wrapper = new InspectEnrolmentWrapper(InspectModalityType.FINGER, false);
		wrapper.addInspectImage(InspectJAXBUtils.asInspectImage(THUMB, "wsq", 500, 1), 1);
		wrapper.addInspectImage(InspectJAXBUtils.asInspectImage(INDEX, "wsq", 500, 1), 2);

		String xml = JAXBMarshallUtils.marshallXML2(buildRequest(wrapper));
		assertTrue(xml, xml.contains("<image format=\"WSQ\" resolution=\"500\" scan=\"1\">AQIDBA==</image>"));

		InspectRequest request = JAXBMarshallUtils.unmarshallXML2(InspectRequest.class, xml);
		RequestImageMap imageMap = InspectJAXBUtils.asRequestImageMap(request);
		assertEquals("WSQ", imageMap.getFormat());
		assertEquals(500, imageMap.getResolution());
		assertArrayEquals(THUMB, imageMap.getImageMap().get(1));
		assertArrayEquals(INDEX, imageMap.getImageMap().get(2));
		assertEquals(Collections.singleton(2), InspectJAXBUtils.asRequestImageMap(request, Arrays.asList(2)).getImageMap().keySet());
	}

	@Test
	public void samplesOfAFingerAreNumberedAndDuplicatesDropped() throws Exception {
		InspectEnrolmentWrapper wrapper = new InspectEnrolmentWrapper(InspectModalityType.FINGER, false);
		wrapper.addInspectImage(InspectJAXBUtils.asInspectImage(THUMB, "jp2", 1000, 0), 1);
		wrapper.addInspectImage(InspectJAXBUtils.asInspectImage(INDEX, "jp2", 1000, 0), 1);
		wrapper.addInspectImage(InspectJAXBUtils.asInspectImage(THUMB, "jp2", 1000, 0), 1);

		String xml = JAXBMarshallUtils.marshallXML2(buildRequest(wrapper));
		InspectReference reference = JAXBMarshallUtils.unmarshallXML2(InspectRequest.class, xml)
				.getSubject().getEnrolment().getReferences().getReference().get(0);
		assertEquals(2, reference.getImages().getImage().size());
		InspectImage second = reference.getImages().getImage().get(1);
		assertEquals("2", second.getScan());
		assertEquals(InspectFormatType.JP_2, second.getFormat());
		assertEquals(Integer.valueOf(1000), second.getResolution());
		assertArrayEquals(INDEX, second.getValue());
	}
}
