package com.eltenix.abisclient.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltenix.abisclient.transport.SubjectEnrollmentReference;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fetch a subject's images and the subject itself (getImageRequest, getSubject).
 */
public class GenkeyABISRestClientFetchTest {

	static GenkeyABISService service;

	@BeforeClass
	public static void connect() {
		AbisStandinFixture.connect();
		service = ABISServiceModule.getABISService();
		// f1 has fingers 3 and 4 from seed 21, so their images come from seeds 213 and 214.
		service.insertSubject(AbisStandinFixture.subject("f1", 21, 3, 4), false);
	}

	@Test
	public void fetchedImagesAreTheEnrolledOnes() {
		ImageRequestResponse response = service.getImageRequest("f1", new int[] {3, 4});
		assertEquals("KNOWN_SUBJECT", response.getOperationResult());
		assertArrayEquals(new int[] {3, 4}, response.getFingers());
		// The fetched bytes must equal the enrolled BMP exactly.
		assertArrayEquals(AbisStandinFixture.fingerImage(21 * 10 + 4), response.getImageBlob(4).getImageEncoding());
	}

	@Test
	public void fetchedSubjectCarriesTheFingersAndImages() {
		SubjectEnrollmentReference subject = service.getSubject("f1", new int[] {3, 4});
		assertEquals("f1@" + AbisStandinFixture.DOMAIN, subject.getSubjectID());
		assertArrayEquals(new int[] {3, 4}, subject.getFingersPresent());
		// Sample 0 of finger 3 is the enrolled image for seed 213.
		assertArrayEquals(AbisStandinFixture.fingerImage(21 * 10 + 3),
				subject.getReferenceForFingerSample(3, 0).getImageEncoding());
		// mended: a subject holding images only threw "Not a reference" when sent again
		assertEquals("VERIFIED", service.verifySubject(subject).getOperationResult());
	}

	@Test
	public void unknownSubjectFetchesNothing() {
		assertEquals("UNKNOWN_SUBJECT", service.getImageRequest("nobody", new int[] {3}).getOperationResult());
		// Unlike getImageRequest, getSubject gives null for an unknown subject.
		assertNull(service.getSubject("nobody", new int[] {3}));
	}
}
